/*
 * Holds an ffmpeg argument line as one newline-separated string that can be passed through a
 * Parcel. CommandBuilder puts each option, flag or free text on its own line, and
 * FfmpegRunner.execute later splits that string on newlines into process arguments.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

public class Command implements Parcelable {
    public static final Parcelable.Creator<Command> CREATOR = new CommandCreator();
    /**
     * Package-private so FfmpegRunner.execute can read and split it directly.
     */
    String command;

    private Command(String command) {
        this.command = command;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.command);
    }

    /**
     * Reads back the single string that writeToParcel wrote, in the same order.
     */
    protected Command(Parcel in) {
        this.command = in.readString();
    }

    public static final class CommandBuilder {
        StringBuilder text = new StringBuilder();

        /**
         * A null name adds nothing, even when value is set. A name without a leading dash gets
         * one, so addOption("i", " in.mp3 ") appends "\n-i\nin.mp3". The dash test runs before
         * trimming, so " -i" becomes "--i".
         */
        public final CommandBuilder addOption(String name, String value) {
            if (name != null) {
                text.append("\n");
                if (!name.startsWith("-")) {
                    text.append("-");
                }
                text.append(name.trim()).append(value == null ? "" : "\n" + value.trim());
            }
            return this;
        }

        public final CommandBuilder addFlag(String name) {
            if (name != null) {
                text.append("\n");
                if (!name.startsWith("-")) {
                    text.append("-");
                }
                text.append(name.trim());
            }
            return this;
        }

        public final CommandBuilder addText(String argument) {
            if (argument != null) {
                text.append("\n");
                text.append(argument.trim());
            }
            return this;
        }

        /**
         * Trimming drops the leading newline from the first append, so the split in execute yields
         * no empty first argument.
         */
        public final Command build() {
            return new Command(text.toString().trim());
        }
    }

    static final class CommandCreator implements Parcelable.Creator<Command> {
        @Override
        public final Command createFromParcel(Parcel parcel) {
            return new Command(parcel);
        }

        @Override
        public final Command[] newArray(int size) {
            return new Command[size];
        }
    }
}
