// Stand-in for NoPlayer (not served by the registry): only the members the app calls,
// played through android.media.MediaPlayer.
package com.novoda.noplayer;

public class OptionsBuilder {
    private ContentType contentType = ContentType.H264;
    private int minDurationBeforeQualityIncreaseInMillis;
    private int maxInitialBitrate;

    public OptionsBuilder withContentType(ContentType contentType) {
        this.contentType = contentType;
        return this;
    }

    public OptionsBuilder withMinDurationBeforeQualityIncreaseInMillis(int millis) {
        this.minDurationBeforeQualityIncreaseInMillis = millis;
        return this;
    }

    public OptionsBuilder withMaxInitialBitrate(int bitrate) {
        this.maxInitialBitrate = bitrate;
        return this;
    }

    public Options build() {
        return new Options(contentType, minDurationBeforeQualityIncreaseInMillis, maxInitialBitrate);
    }
}
