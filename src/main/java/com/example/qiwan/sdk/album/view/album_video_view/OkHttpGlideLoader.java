/*
 * Plugs OkHttp into Glide as the network source for GlideUrl models. The nested factory holds a
 * Call.Factory and passes it to each loader it builds. Each loader then creates an
 * OkHttpStreamFetcher for the requested URL.
 */
package com.example.qiwan.sdk.album.view.album_video_view;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

import app.glide.fetch.OkHttpStreamFetcher;
import okhttp3.Call;

/**
 * 基于OkHttp获取流数据
 */
public class OkHttpGlideLoader implements StreamModelLoader<GlideUrl> {
    public final Call.Factory callFactory;

    public OkHttpGlideLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height play no part. A new fetcher is made for each request, and all of them
        // share the one call factory.
        return new OkHttpStreamFetcher(callFactory, model);
    }

    /**
     * 使用OkHttp作为加载网络URL的模块
     */
    public static class OkHttpGlideLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public final Call.Factory client;

        public OkHttpGlideLoaderFactory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpGlideLoader(client);
        }

        /**
         * Nothing is released here, because the call factory comes from the caller and is not
         * created by this class.
         */
        @Override
        public void teardown() {
        }
    }
}
