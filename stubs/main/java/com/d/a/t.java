package com.d.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Stand-in for an image loader under its called names; the work is handed to Picasso.
 */
public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public Request a(Uri uri) {
        return new Request(picasso.load(uri));
    }

    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        /** Resize. */
        public Request a(int width, int height) {
            creator.resize(width, height);
            return this;
        }

        /** Placeholder. */
        public Request a(int resId) {
            creator.placeholder(resId);
            return this;
        }

        /** Into. */
        public void a(ImageView target) {
            creator.into(target);
        }
    }
}
