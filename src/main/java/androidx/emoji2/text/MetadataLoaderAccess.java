/*
 * Reaches the metadata loader that an EmojiCompat config holds, which the library keeps to its own
 * package, and starts loading through it.
 */
package androidx.emoji2.text;

public final class MetadataLoaderAccess {
    private MetadataLoaderAccess() {
    }

    public static void load(EmojiCompat.Config config, EmojiCompat.MetadataRepoLoaderCallback callback) {
        config.mMetadataLoader.load(callback);
    }
}
