/*
 * Serves queries and inserts from SQLite. MATCHER maps a uri to a code, TABLES gives the table or
 * view to read and the column its id filters, and INSERT_TABLES gives the table to write. Members
 * uris take their parent id from the fourth path segment.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the phone's media library (MediaStore, authority "media"), which Robolectric lacks:
 * audio media, albums, artists, genres and playlists with their members, in an in-memory SQLite
 * database. Albums and artists are views over the songs. Album art (albumart/<albumId>) opens the
 * album's picture that the scanner kept, or throws FileNotFoundException when it has none.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 4, ARTIST_ALBUMS = 5, GENRES = 6,
            GENRE_MEMBERS = 7, PLAYLISTS = 8, PLAYLIST_MEMBERS = 9, ALBUM_ART = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // table, and the column that the uri's id selects
    private static final String[][] TABLES = {null, {"audio", null}, {"audio", "_id"}, {"albums", null},
            {"artists", null}, {"albums", "artist_id"}, {"genres", null}, {"genre_audio", "genre_id"},
            {"playlists", null}, {"playlist_audio", "playlist_id"}};
    private static final String[] INSERT_TABLES = {null, "audio", null, null, null, null, "genres",
            "genre_members", "playlists", "playlist_members"};

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name keeps the data in memory only, so it is lost with the provider,
        // unlike the real MediaStore, which persists its library.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                        + " artist TEXT, album TEXT, album_id INTEGER, artist_id INTEGER, duration INTEGER,"
                        + " year INTEGER, track INTEGER, is_music INTEGER DEFAULT 1, bookmark INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER,"
                        + " audio_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, artist_id,"
                        + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id)"
                        + " AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genre_audio AS SELECT audio.*, audio_id, genre_id FROM audio"
                        + " JOIN genre_members ON audio._id = audio_id");
                db.execSQL("CREATE VIEW playlist_audio AS SELECT audio.*, audio_id, playlist_id, play_order"
                        + " FROM audio JOIN playlist_members ON audio._id = audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String where(Uri uri, int match, String selection) {
        String column = TABLES[match][1];
        return column == null ? selection : DatabaseUtils.concatenateWhere(selection, column + " = ?");
    }

    private String[] whereArgs(Uri uri, int match, String[] args) {
        if (TABLES[match][1] == null) {
            return args;
        }
        String id = match == AUDIO_ID ? uri.getLastPathSegment() : uri.getPathSegments().get(3);
        return DatabaseUtils.appendSelectionArgs(args, new String[]{id});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLES[match][0], projection,
                where(uri, match, selection), whereArgs(uri, match, args), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match < 0 || INSERT_TABLES[match] == null) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
            row.put(TABLES[match][1], Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = helper.getWritableDatabase().insert(INSERT_TABLES[match], null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != AUDIO_ID) {
            return 0;
        }
        return helper.getWritableDatabase().update("audio", values, where(uri, match, selection),
                whereArgs(uri, match, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is ever removed in this stub; the real MediaStore deletes the matching rows.
        return 0;
    }

    /**
     * Where the picture of an album is kept.
     */
    static File albumArt(Context context, long albumId) {
        return new File(context.getCacheDir(), "albumart/" + albumId);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUM_ART) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(albumArt(getContext(), ContentUris.parseId(uri)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every uri has no type here, whereas the real MediaStore reports a MIME type for its
        // media uris.
        return null;
    }
}
