/*
 * Maps a video request to a handler by probing handler classes in a fixed priority order:
 * detectType returns the type code of the first match, and createHandler builds an instance of the
 * first match. Both methods are static, keep no state, and stop at the first hit, so the order of
 * checks decides which handler wins when several match.
 */
package com.lorradex.eum;

import com.lorradex.fd.VideoRequest;
import com.lorradex.fp.HandlerInfo;
import com.lorradex.lkn.TTBaseVideoActivity;

@HandlerInfo(titleTextSize = {0, 1, 121, 24})
public class VideoHandlerFactory {
    // Returns -1 when no handler matches. Short is checked before Banner here, so a request
    // matching both gets Short's code.
    public static int detectType(VideoRequest request) {
        if (ShortVideoHandler.matches(request)) {
            return ShortVideoHandler.typeCode(request);
        }
        if (BannerVideoHandler.matches(request)) {
            return BannerVideoHandler.typeCode(request);
        }
        if (RewardVideoHandler.matches(request)) {
            return RewardVideoHandler.typeCode(request);
        }
        if (InterstitialVideoHandler.matches(request)) {
            return InterstitialVideoHandler.typeCode(request);
        }
        if (SplashVideoHandler.matches(request)) {
            return SplashVideoHandler.typeCode(request);
        }
        if (NativeVideoHandler.matches(request)) {
            return NativeVideoHandler.typeCode(request);
        }
        if (FullscreenVideoHandler.matches(request)) {
            return FullscreenVideoHandler.typeCode(request);
        }
        if (DefaultVideoHandler.matches(request)) {
            return DefaultVideoHandler.typeCode(request);
        }
        return -1;
    }

    // Custom is tried first and is the only check that also sees the activity. Banner comes before
    // Short here, the reverse of detectType, so a request matching both gets a Banner instance.
    public static VideoHandler createHandler(TTBaseVideoActivity activity, VideoRequest request) {
        if (CustomVideoHandler.matches(activity, request)) {
            return new CustomVideoHandler(activity, request);
        }
        if (BannerVideoHandler.matches(request)) {
            return new BannerVideoHandler(activity, request);
        }
        if (ShortVideoHandler.matches(request)) {
            return new ShortVideoHandler(activity, request);
        }
        if (RewardVideoHandler.matches(request)) {
            return new RewardVideoHandler(activity, request);
        }
        if (InterstitialVideoHandler.matches(request)) {
            return new InterstitialVideoHandler(activity, request);
        }
        if (SplashVideoHandler.matches(request)) {
            return new SplashVideoHandler(activity, request);
        }
        if (NativeVideoHandler.matches(request)) {
            return new NativeVideoHandler(activity, request);
        }
        if (FullscreenVideoHandler.matches(request)) {
            return new FullscreenVideoHandler(activity, request);
        }
        if (DefaultVideoHandler.matches(request)) {
            return new DefaultVideoHandler(activity, request);
        }
        // Callers get null, not an exception, when nothing matches.
        return null;
    }
}
