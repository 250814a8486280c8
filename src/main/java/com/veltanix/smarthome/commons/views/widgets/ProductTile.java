/*
 * Tile that shows a product icon and caption from the login_product_tile layout. The initial
 * drawable and caption come either from constructor arguments or from styled attributes, and init
 * applies them. Once the tile is registered with an EventBus, update replaces both from posted
 * ProductViewModel events on the main thread.
 */
package com.veltanix.smarthome.commons.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.login.ProductsActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class ProductTile extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    private Drawable drawable;
    private String caption;

    public ProductTile(Context context) {
        // With null drawable and caption, init shows no image and empty text.
        this(context, null, null);
    }

    public ProductTile(Context context, Drawable drawable, String caption) {
        super(context);
        this.drawable = drawable;
        this.caption = caption;
        init();
    }

    public ProductTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProductTile);
        try {
            // Index 0 is the styleable's drawable and index 1 its caption, in declaration order.
            drawable = typedArray.getDrawable(0);
            caption = typedArray.getString(1);
        } finally {
            typedArray.recycle();
        }

        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's views directly under the tile, so
        // findViewById below finds them.
        inflate(getContext(), com.calex.smarthome.R.layout.login_product_tile, this);

        imageView = (ImageView) findViewById(android.support.v4.R.id.icon);
        imageView.setImageDrawable(drawable);

        textView = (TextView) findViewById(com.calex.smarthome.R.id.caption);
        textView.setText(caption);
    }

    /**
     * Being sticky, the subscription also receives the most recent ProductViewModel already
     * posted, as soon as the tile registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void update(ProductsActivity.ProductViewModel viewModel) {
        imageView.setImageResource(viewModel.icon);
        textView.setText(viewModel.name);
    }
}
