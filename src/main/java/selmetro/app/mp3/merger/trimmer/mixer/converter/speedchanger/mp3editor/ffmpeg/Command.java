package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one newline-separated argument list; FfmpegRunner.execute splits it on newlines, so each
 * piece becomes one process argument.
 */
public class Command implements Parcelable {
    public static final Parcelable.Creator<Command> CREATOR = new CommandCreator();
    String command;

    private Command(String str) {
        this.command = str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.command);
    }

    protected Command(Parcel in) {
        this.command = in.readString();
    }

    public static final class CommandBuilder {
        StringBuilder text = new StringBuilder();

        public final CommandBuilder addOption(String str, String str2) {
            if (str != null) {
                // Every piece starts on a new line, so a value containing spaces stays a single
                // argument.
                text.append("\n");
                // A name without a leading dash gets one, so "y" and "-y" both end up as "-y".
                if (!str.startsWith("-")) {
                    text.append("-");
                }
                text.append(str.trim()).append(str2 == null ? "" : "\n" + str2.trim());
            }
            return this;
        }

        public final CommandBuilder addFlag(String str) {
            if (str != null) {
                text.append("\n");
                if (!str.startsWith("-")) {
                    text.append("-");
                }
                text.append(str.trim());
            }
            return this;
        }

        public final CommandBuilder addText(String str) {
            if (str != null) {
                text.append("\n");
                text.append(str.trim());
            }
            return this;
        }

        public final Command build() {
            // Trimming drops the newline written before the first piece.
            return new Command(text.toString().trim());
        }
    }

    static final class CommandCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new Command(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new Command[i];
        }
    }
}
