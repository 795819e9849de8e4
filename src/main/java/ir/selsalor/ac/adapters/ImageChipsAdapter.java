/*
 * Binds each Slider to a ChipHolder inflated from one_image_chip: Glide loads slider.url
 * center-cropped over a placeholder, and the click handling is set again on every bind, because
 * holders are recycled between sliders. The list passed in is kept as is and is not changed here.
 */
package ir.selsalor.ac.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bejo.jsonapi.Slider;

import com.bumptech.glide.Glide;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.R;

import java.util.List;

/**
 * One image per slider in a horizontal list; a slider with an intent opens it on a tap.
 */
public class ImageChipsAdapter extends RecyclerView.Adapter<ImageChipsAdapter.ChipHolder> {

    private final Context context;
    private final List<Slider> mValues;

    public ImageChipsAdapter(Context context, List<Slider> items) {
        this.context = context;
        mValues = items;
    }

    @Override
    public ChipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.one_image_chip, parent, false));
    }

    @Override
    public void onBindViewHolder(ChipHolder holder, int position) {
        final Slider slider = mValues.get(position);
        // dontAnimate shows the loaded image at once, with no fade over the placeholder.
        Glide.with(context).load(slider.url)
                .placeholder(R.drawable.alt_256)
                .dontAnimate()
                .centerCrop()
                .into(holder.image);
        // slider.intent must not be null, since length() is called on it; an empty string means
        // the chip does nothing.
        if (slider.intent.length() > 0) {
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Config.OpenIntent(slider.intent, context, null, true);
                }
            });
        } else {
            // A recycled holder may still carry a listener from a slider that had an intent;
            // setOnClickListener also marks the view clickable even for null, so clickable is
            // switched off after it.
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ChipHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ChipHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_chip);
        }
    }
}
