/*
 * Value object for one library song, built from a MediaStore row or from file tags, and carried
 * between screens either as Serializable or as a Parcel. The parcel form writes the eight fields
 * in constructor order and CREATOR reads them back in that same order. writeToParcel, CREATOR and
 * the constructor must therefore change together.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One song of the device's library. Serializable and Parcelable, because screens pass it both
 * ways. duration is in milliseconds.
 */
public final class SongModel implements Serializable, Parcelable {
    /**
     * Fixed, so serialized instances stay readable as long as the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<SongModel> CREATOR = new Parcelable.Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            // Reads must mirror writeToParcel exactly: long, long, five strings, int.
            return new SongModel(in.readLong(), in.readLong(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt());
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    public long id;
    public long albumId;
    public int duration;
    private String title;
    private String artist;
    private String album;
    private String path;
    private String name;

    public SongModel(long id, long albumId, String title, String artist, String album, String path, String name, int duration) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    /**
     * The display name, the file name with its extension.
     */
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(name);
        // Duration goes last, matching the final readInt in CREATOR.
        dest.writeInt(duration);
    }
}
