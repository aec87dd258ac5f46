/*
 * Writes small silent WAV files into a folder for the tests. wav builds the RIFF bytes: header,
 * format, zeroed samples, then any extra chunks after the data chunk. add writes such a file, then
 * tags and commits it through jaudiotagger. addInfoTagged instead hand-builds a LIST/INFO chunk
 * and passes it to wav as the extra chunk. picture makes PNG bytes for add's artwork.
 */
package phone;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Makes tagged audio files for the tests: silent 8 kHz mono WAV files.
 */
public class SongFiles {
    private final File folder;

    public SongFiles(File folder) {
        this.folder = folder;
    }

    /**
     * Adds a song of the given seconds; genre and picture may be null.
     */
    public File add(String title, String artist, String album, String genre, int seconds, byte[] picture)
            throws Exception {
        // The file is named by its title, so a second song with the same title overwrites the
        // first file.
        File file = new File(folder, title + ".wav");
        // At 8 kHz mono 8-bit there are 8000 one-byte samples a second, so 3 seconds gives 24000
        // data bytes.
        Files.write(file.toPath(), wav(seconds * 8000, new byte[0]));
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.YEAR, "2016");
        if (genre != null) {
            tag.setField(FieldKey.GENRE, genre);
        }
        if (picture != null) {
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(picture);
            artwork.setMimeType("image/png");
            tag.setField(artwork);
        }
        // Writes the tag into the file; without this, the fields set above stay only in memory.
        audio.commit();
        return file;
    }

    /**
     * Adds a song whose tags are a RIFF INFO list, each value ended by a NUL.
     */
    public File addInfoTagged(String title, String artist, String album, String genre, int seconds)
            throws Exception {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(info);
        out.writeBytes("LIST");
        // This size is a placeholder, patched below once the whole list's length is known.
        out.writeInt(0);
        out.writeBytes("INFO");
        String[][] fields = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"IGNR", genre},
                {"ICRD", "2016"}};
        for (String[] field : fields) {
            // The size counts the value's NUL. "Abc" gives 4, which is even, so one zero byte
            // follows; "Ab" gives 3, so two follow (the NUL and a pad).
            int size = field[1].length() + 1;
            out.writeBytes(field[0]);
            // DataOutputStream writes big-endian, but RIFF sizes are little-endian, hence the byte
            // reversal.
            out.writeInt(Integer.reverseBytes(size));
            out.writeBytes(field[1]);
            // the NUL, and a pad byte to an even size
            out.write(new byte[1 + size % 2]);
        }
        byte[] list = info.toByteArray();
        // The LIST size at offset 4 counts everything after the list's first 8 bytes ("LIST" and
        // the size itself).
        ByteBuffer.wrap(list).order(ByteOrder.LITTLE_ENDIAN).putInt(4, list.length - 8);
        File file = new File(folder, title + ".wav");
        Files.write(file.toPath(), wav(seconds * 8000, list));
        return file;
    }

    /**
     * A PNG picture of one colour.
     */
    public static byte[] picture(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] wav(int samples, byte[] chunks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // The RIFF size counts everything after its first 8 bytes: 4 for "WAVE", 24 for the fmt
        // chunk and 8 for the data header, which makes 36, plus the samples and chunks.
        out.writeInt(Integer.reverseBytes(36 + samples + chunks.length));
        out.writeBytes("WAVEfmt ");
        // The fmt fields are PCM format 1, one channel, 8000 Hz, 8000 bytes a second, block align
        // 1 and 8 bits a sample.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        out.write(new byte[samples]);
        out.write(chunks);
        return bytes.toByteArray();
    }
}
