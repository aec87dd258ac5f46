package phone;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's media scanner: fills the media library (MediaStoreProvider) from a
 * folder of audio files, reading each file's tags and length with jaudiotagger. It also tells the
 * audio device stand-ins what they need: each song's length (Robolectric's MediaPlayer) and its
 * embedded picture (EmbeddedPictureShadow), which is also the album's art (MediaStoreProvider). Tag
 * values are plain text. Files that jaudiotagger cannot read are skipped.
 */
public class MediaScanner {
    private final Context context;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> artistIds = new HashMap<>();
    private final Map<String, Long> genreIds = new HashMap<>();

    public MediaScanner(Context context) {
        this.context = context;
    }

    /**
     * Scans every file of folder, by name; returns how many songs were added.
     */
    public int scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("not a folder: " + folder);
        }
        Arrays.sort(files);
        int added = 0;
        for (File file : files) {
            try {
                add(file, AudioFileIO.read(file));
                added++;
            } catch (Exception e) {
                System.err.println("skipped " + file + ": " + e);
            }
        }
        return added;
    }

    private void add(File file, AudioFile audio) throws Exception {
        Tag tag = audio.getTag();
        String name = file.getName().replaceFirst("\\.[^.]*$", "");
        String artist = field(tag, FieldKey.ARTIST, "<unknown>");
        String album = field(tag, FieldKey.ALBUM, file.getParentFile().getName());
        long albumId = id(albumIds, album);
        int duration = (int) Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, field(tag, FieldKey.TITLE, name));
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ARTIST_ID, id(artistIds, artist));
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.YEAR, field(tag, FieldKey.YEAR, null));
        values.put(MediaStore.Audio.Media.TRACK, field(tag, FieldKey.TRACK, null));
        Uri song = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, song),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        String genre = field(tag, FieldKey.GENRE, null);
        if (genre != null) {
            if (!genreIds.containsKey(genre)) {
                ContentValues genreValues = new ContentValues();
                genreValues.put(MediaStore.Audio.Genres.NAME, genre);
                genreIds.put(genre, ContentUris.parseId(context.getContentResolver().insert(
                        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreValues)));
            }
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, ContentUris.parseId(song));
            context.getContentResolver().insert(
                    MediaStore.Audio.Genres.Members.getContentUri("external", genreIds.get(genre)), member);
        }
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();
        if (artwork != null) {
            EmbeddedPictureShadow.addEmbeddedPicture(file.getAbsolutePath(), artwork.getBinaryData());
            File albumArt = MediaStoreProvider.albumArt(context, albumId);
            if (!albumArt.exists()) {
                albumArt.getParentFile().mkdirs();
                Files.write(albumArt.toPath(), artwork.getBinaryData());
            }
        }
    }

    private static String field(Tag tag, FieldKey key, String missing) {
        // jaudiotagger keeps the NUL that ends a RIFF INFO value
        String value = tag == null ? null : tag.getFirst(key).replaceAll("\u0000+$", "");
        return value == null || value.isEmpty() ? missing : value;
    }

    private static long id(Map<String, Long> ids, String name) {
        if (!ids.containsKey(name)) {
            ids.put(name, ids.size() + 1L);
        }
        return ids.get(name);
    }
}
