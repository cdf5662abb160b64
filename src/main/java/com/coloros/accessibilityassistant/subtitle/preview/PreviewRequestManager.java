/*
 * A Glide RequestManager whose request builders are PreviewRequestBuilder and whose default
 * options are stored as PreviewRequestOptions. as() is where builders are created, and in the
 * superclass asBitmap, asDrawable and both load overloads obtain their builders through it, which
 * is why their casts hold.
 */
package com.coloros.accessibilityassistant.subtitle.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * 预览使用的 {@link RequestManager}，创建 {@link PreviewRequestBuilder}
 */
public class PreviewRequestManager extends RequestManager {
    public PreviewRequestManager(Glide glide, Lifecycle lifecycle,
                                 RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * 统一使用 {@link PreviewRequestOptions}.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Other options are applied onto a fresh PreviewRequestOptions. For example, a plain
        // RequestOptions with centerCrop becomes a PreviewRequestOptions with the same centerCrop.
        if (options instanceof PreviewRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // 将所有选项转换为 PreviewRequestOptions
            super.setRequestOptions(new PreviewRequestOptions().apply(options));
        }
    }

    @Override
    public PreviewRequestBuilder asBitmap() {
        return (PreviewRequestBuilder) super.asBitmap();
    }

    @Override
    public PreviewRequestBuilder asDrawable() {
        return (PreviewRequestBuilder) super.asDrawable();
    }

    @Override
    public PreviewRequestBuilder load(Bitmap bitmap) {
        return (PreviewRequestBuilder) super.load(bitmap);
    }

    @Override
    public PreviewRequestBuilder load(Uri uri) {
        return (PreviewRequestBuilder) super.load(uri);
    }

    /**
     * Passing this as the manager links each new builder to this PreviewRequestManager rather than
     * to a plain one.
     */
    @Override
    public <TranscodeType> PreviewRequestBuilder<TranscodeType> as(Class<TranscodeType> transcodeClass) {
        return new PreviewRequestBuilder<>(glide, this, transcodeClass, context);
    }
}
