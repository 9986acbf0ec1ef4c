/*
 * Reaches the metadata loader that an EmojiCompat config holds, which the library keeps to its own
 * package, and starts loading through it.
 */
package androidx.emoji2.text;

public final class h_2 {
    private h_2() {
    }

    public static void w(EmojiCompat.Config config, EmojiCompat.MetadataRepoLoaderCallback callback) {
        config.mMetadataLoader.load(callback);
    }
}
