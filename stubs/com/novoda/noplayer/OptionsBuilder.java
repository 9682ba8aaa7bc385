// Stand-in for NoPlayer (not served by the registry): only the members the app calls,
// played through android.media.MediaPlayer.
package com.novoda.noplayer;

public class OptionsBuilder {
    public OptionsBuilder withContentType(ContentType contentType) {
        return this;
    }

    public OptionsBuilder withMinDurationBeforeQualityIncreaseInMillis(int millis) {
        return this;
    }

    public OptionsBuilder withMaxInitialBitrate(int bitrate) {
        return this;
    }

    public Options build() {
        return new Options();
    }
}
