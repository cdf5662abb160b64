/*
 * Glide request options whose chained setters keep returning PreviewRequestOptions, so
 * PreviewRequestManager can store them as its defaults and callers can chain without casts. Each
 * override forwards to the superclass and casts the result. The cast holds because Glide returns
 * this object or, once autoClone is on, a clone, and a clone of this final class is of this class.
 * Methods not overridden here return the plain RequestOptions type.
 */
package com.coloros.accessibilityassistant.subtitle.preview;

import android.content.res.Resources;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 预览使用的 {@link RequestOptions}，各方法返回本类型以便链式调用。
 */
public final class PreviewRequestOptions extends RequestOptions {
    @Override
    public PreviewRequestOptions priority(Priority priority) {
        return (PreviewRequestOptions) super.priority(priority);
    }

    @Override
    public PreviewRequestOptions set(Option option, Object value) {
        return (PreviewRequestOptions) super.set(option, value);
    }

    @Override
    public PreviewRequestOptions signature(Key key) {
        return (PreviewRequestOptions) super.signature(key);
    }

    @Override
    public PreviewRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (PreviewRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public PreviewRequestOptions skipMemoryCache(boolean flag) {
        return (PreviewRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public PreviewRequestOptions theme(Resources.Theme theme) {
        return (PreviewRequestOptions) super.theme(theme);
    }

    @Override
    public PreviewRequestOptions transform(Transformation transformation) {
        return (PreviewRequestOptions) super.transform(transformation);
    }

    @Override
    public PreviewRequestOptions useAnimationPool(boolean flag) {
        return (PreviewRequestOptions) super.useAnimationPool(flag);
    }

    /**
     * PreviewRequestManager.setRequestOptions uses this to copy a plain RequestOptions into a new
     * instance of this class, merging the argument's settings onto this one.
     */
    @Override
    public PreviewRequestOptions apply(BaseRequestOptions options) {
        return (PreviewRequestOptions) super.apply(options);
    }

    /**
     * After autoClone, later setter calls work on copies, so options shared as defaults are not
     * changed by a caller who chains more settings onto them.
     */
    @Override
    public PreviewRequestOptions autoClone() {
        return (PreviewRequestOptions) super.autoClone();
    }

    @Override
    public PreviewRequestOptions clone() {
        return (PreviewRequestOptions) super.clone();
    }

    @Override
    public PreviewRequestOptions decode(Class resourceClass) {
        return (PreviewRequestOptions) super.decode(resourceClass);
    }

    @Override
    public PreviewRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (PreviewRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public PreviewRequestOptions downsample(DownsampleStrategy strategy) {
        return (PreviewRequestOptions) super.downsample(strategy);
    }

    @Override
    public PreviewRequestOptions format(DecodeFormat format) {
        return (PreviewRequestOptions) super.format(format);
    }

    @Override
    public PreviewRequestOptions optionalCenterCrop() {
        return (PreviewRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public PreviewRequestOptions optionalCenterInside() {
        return (PreviewRequestOptions) super.optionalCenterInside();
    }

    @Override
    public PreviewRequestOptions optionalCircleCrop() {
        return (PreviewRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public PreviewRequestOptions optionalFitCenter() {
        return (PreviewRequestOptions) super.optionalFitCenter();
    }

    /**
     * Like every method in this class, override only forwards and casts, and none of them checks
     * its arguments.
     */
    @Override
    public PreviewRequestOptions override(int width, int height) {
        return (PreviewRequestOptions) super.override(width, height);
    }
}
