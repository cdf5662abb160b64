/*
 * Narrows the return type of Glide's chained request methods so that a preview request built by
 * PreviewRequestManager stays a PreviewRequestBuilder through the chain. Every override only
 * forwards to the superclass and casts the result, and no option is changed or added here. The
 * casts work because the superclass returns either this builder or a clone of it, and a clone
 * keeps the runtime class. Methods not overridden here still return the plain RequestBuilder type,
 * so a chain that calls one of them loses the subtype from that point on.
 */
package com.coloros.accessibilityassistant.subtitle.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * 预览使用的 {@link RequestBuilder}，各方法返回本类型以便链式调用。
 *
 * @param <TranscodeType> 请求结果的类型
 */
public class PreviewRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so code outside this package cannot call it and gets builders from
     * PreviewRequestManager.as instead, which passes its Glide instance, itself and its context.
     */
    PreviewRequestBuilder(Glide glide,
                          RequestManager requestManager,
                          Class<TranscodeType> transcodeClass,
                          Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * addListener keeps the listeners added earlier, unlike listener(), which is not overridden
     * here and would drop the subtype.
     */
    @Override
    public PreviewRequestBuilder<TranscodeType> addListener(RequestListener listener) {
        return (PreviewRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    /**
     * apply merges the given options into this builder and accepts any BaseRequestOptions, not
     * only PreviewRequestOptions.
     */
    @Override
    public PreviewRequestBuilder<TranscodeType> apply(BaseRequestOptions options) {
        return (PreviewRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * clone gives an independent builder of the same runtime class, so one configured preview
     * request can serve as a template without later changes leaking into it.
     */
    @Override
    public PreviewRequestBuilder<TranscodeType> clone() {
        return (PreviewRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> decode(Class resourceClass) {
        return (PreviewRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (PreviewRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> dontAnimate() {
        return (PreviewRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (PreviewRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> fitCenter() {
        return (PreviewRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (PreviewRequestBuilder<TranscodeType>) super.format(format);
    }

    /**
     * The Bitmap, Uri and Object overloads are picked by the static argument type, so a Uri held
     * in an Object variable goes through load(Object).
     */
    @Override
    public PreviewRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (PreviewRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> load(Uri uri) {
        return (PreviewRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> load(Object model) {
        return (PreviewRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (PreviewRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> optionalCenterInside() {
        return (PreviewRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (PreviewRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> optionalFitCenter() {
        return (PreviewRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> override(int width, int height) {
        return (PreviewRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> priority(Priority priority) {
        return (PreviewRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * set takes a raw Option and an Object, so the compiler does not check the value's type
     * against the option.
     */
    @Override
    public PreviewRequestBuilder<TranscodeType> set(Option option, Object value) {
        return (PreviewRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> signature(Key key) {
        return (PreviewRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (PreviewRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (PreviewRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (PreviewRequestBuilder<TranscodeType>) super.theme(theme);
    }

    /**
     * transform also uses the raw Transformation type, so a transformation for any resource class
     * compiles here.
     */
    @Override
    public PreviewRequestBuilder<TranscodeType> transform(Transformation transformation) {
        return (PreviewRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public PreviewRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (PreviewRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }
}
