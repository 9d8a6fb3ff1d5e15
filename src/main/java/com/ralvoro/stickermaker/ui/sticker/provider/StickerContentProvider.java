/*
 * Answers content resolver requests by matching each URI against four patterns. Queries read packs
 * from the default Realm and copy them into in-memory cursors, and asset requests open a sticker
 * file read-only from the pack's folder. insert parses a pack from JSON, stores it and notifies
 * the pack's metadata URI; query registers the queried URI for notifications, so listeners can
 * hear that call. delete and update change nothing.
 */
package com.ralvoro.stickermaker.ui.sticker.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ralvoro.stickermaker.BuildConfig;
import com.ralvoro.stickermaker.ui.sticker.model.Sticker;
import com.ralvoro.stickermaker.ui.sticker.model.StickerPack;
import com.ralvoro.stickermaker.util.FileUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the saved packs to the sticker host app: pack metadata, each pack's sticker list and the
 * sticker files. The app inserts each saved pack here as Gson JSON under "stickerPack".
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * The authority comes from the build config, so the matcher patterns, AUTHORITY_URI and the
     * MIME types in getType all follow whatever authority the build sets.
     */
    private static final String AUTHORITY = BuildConfig.CONTENT_PROVIDER_AUTHORITY;
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY).build();

    /**
     * query fills rows by position, so the order here must match the Object array built there. The
     * two link columns always get empty strings, and the last column holds 1 or 0 for the pack's
     * avoidCache flag.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"};
    /**
     * A sticker's emojis go out as one comma-joined string in sticker_emoji; for example, two
     * emojis become "x,y".
     */
    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;
    /**
     * NO_MATCH is returned for any URI that fits none of the patterns below. query and getType
     * turn it into IllegalArgumentException, and openAssetFile turns it into
     * FileNotFoundException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA_CODE);
        // "*" matches a single path segment. metadata/<identifier> selects one pack while bare
        // metadata lists them all, and stickers_asset needs exactly two segments after it: the
        // pack identifier and the file name.
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here; findPacks and insert each open the default Realm on every
        // call.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        MatrixCursor cursor;
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
            case METADATA_CODE_FOR_SINGLE_PACK:
                cursor = new MatrixCursor(PACK_COLUMNS);
                // The bare metadata URI passes null, so every pack is listed. The single-pack form
                // passes its last segment: metadata/abc lists only pack "abc", and an unknown
                // identifier gives an empty cursor.
                for (StickerPack pack : findPacks(MATCHER.match(uri) == METADATA_CODE ? null : uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{pack.getIdentifier(), pack.getName(), pack.getPublisher(),
                            pack.getTrayImageFile(), "", "", pack.getPublisherEmail(), pack.getPublisherWebsite(),
                            pack.getPrivacyPolicyWebsite(), pack.getLicenseAgreementWebsite(),
                            pack.getImageDataVersion(), pack.isAvoidCache() ? 1 : 0});
                }
                break;
            case STICKERS_CODE:
                cursor = new MatrixCursor(STICKER_COLUMNS);
                // The pack identifier is the last segment of stickers/<identifier>, and each
                // sticker of the matching pack becomes one row.
                for (StickerPack pack : findPacks(uri.getLastPathSegment())) {
                    for (Sticker sticker : pack.getStickers()) {
                        cursor.addRow(new Object[]{sticker.getImageFileName(), TextUtils.join(",", sticker.getEmojis())});
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Registering the requested URI lets whoever holds the cursor hear notifyChange calls,
        // such as the one insert sends for metadata/<identifier>.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * All saved packs, or the one with the identifier.
     */
    private List<StickerPack> findPacks(@Nullable String identifier) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<StickerPack> query = realm.where(StickerPack.class);
        if (identifier != null) {
            query.equalTo("identifier", identifier);
        }
        List<StickerPack> packs = query.findAll();
        realm.close();
        return packs;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        // The save location already ends with a separator, so stickers_asset/abc/one.webp opens
        // <files dir>/stickers/abc/one.webp. A missing file makes ParcelFileDescriptor.open throw
        // FileNotFoundException.
        File file = new File(FileUtils.stickerSaveLocation(getContext()) + segments.get(1) + "/" + segments.get(2));
        // Whatever mode is asked for, the descriptor is opened read-only and covers the whole
        // file, starting at offset 0 with unknown length.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET_CODE:
                // Only a name ending in ".png" gives image/png; any other sticker file name,
                // including one with no extension, is reported as image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Stores the pack given as Gson JSON under "stickerPack".
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Gson fills the pack's fields by their Java names, so the JSON must use keys such as
        // identifier, name and stickers, as Gson's toJson writes them.
        final StickerPack pack = new Gson().fromJson(values.getAsString("stickerPack"), StickerPack.class);
        Realm realm = Realm.getDefaultInstance();
        // insertOrUpdate keys on the identifier primary key, so inserting a pack that is already
        // stored replaces the stored copy instead of adding a duplicate.
        realm.executeTransaction(r -> r.insertOrUpdate(pack));
        realm.close();
        // The returned URI has the metadata/<identifier> form that query answers for a single
        // pack.
        Uri packUri = AUTHORITY_URI.buildUpon().appendPath("metadata").appendPath(pack.getIdentifier()).build();
        getContext().getContentResolver().notifyChange(packUri, null);
        return packUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Nothing is removed through the provider; every call reports zero rows.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // Like delete, this changes nothing and reports zero rows; packs are replaced through
        // insert instead.
        return 0;
    }
}
