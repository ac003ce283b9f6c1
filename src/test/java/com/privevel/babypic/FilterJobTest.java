/*
 * Launches the editor on a 40x30 red photo and checks the filter row against
 * FilterUtils.FilterType: GALLERY then NORMAL come first, every FilterData label has a thumbnail
 * asset, and one sample type per filter class installs that class on the GPUImageView.
 */
package com.privevel.babypic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.privevel.babypic.activities.MainActivity;
import com.privevel.babypic.adapter.FilterAdapter;
import com.privevel.babypic.filter.preset.AmaroFilter;
import com.privevel.babypic.utils.FilterData;
import com.privevel.babypic.utils.FilterUtils.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, job 2: the filter row lists every type, and a tap applies that type's filter kind. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    @Test
    public void tappingAFilterRowAppliesItsKindAndHighlightsIt() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only image, thumb, size and id extras are given; there is no canvas, title or filter
        // position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("image", image.getPath()).putExtra("thumb", image.getPath())
                .putExtra("width", 40f).putExtra("height", 30f).putExtra("template_id", 1L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView row = activity.findViewById(R.id.recyclerViewFilter);
        FilterAdapter adapter = (FilterAdapter) row.getAdapter();
        // Positions equal ordinals, which tap relies on when it scrolls to type.ordinal().
        assertEquals(FilterType.values().length, adapter.getItemCount());
        assertEquals(FilterType.GALLERY, adapter.getFilterType(0));
        assertEquals(FilterType.NORMAL, adapter.getFilterType(1));
        for (String label : FilterData.labels) {
            // Opening and closing each asset only proves it exists; a missing name throws
            // IOException and fails the test.
            activity.getAssets().open("filter_thumb/" + label).close();
        }

        GPUImageView gpuImageView = activity.findViewById(R.id.gpuImageView);
        // AFTERNOON maps to a tone curve, AMARO to its own preset class, GLAM to a lookup table
        // and NORMAL to the plain pass-through filter.
        assertSame(GPUImageToneCurveFilter.class, tap(row, FilterType.AFTERNOON, gpuImageView));
        assertSame(AmaroFilter.class, tap(row, FilterType.AMARO, gpuImageView));
        assertSame(GPUImageLookupFilter.class, tap(row, FilterType.GLAM, gpuImageView));
        assertSame(GPUImageFilter.class, tap(row, FilterType.NORMAL, gpuImageView));

        // NORMAL was tapped last, so its title must be the one drawn in colorPrimary.
        TextView title = row.findViewHolderForAdapterPosition(FilterType.NORMAL.ordinal())
                .itemView.findViewById(R.id.text_view);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), title.getCurrentTextColor());
    }

    private static Class<?> tap(RecyclerView row, FilterType type, GPUImageView gpuImageView) {
        // Scrolling first is needed because far rows, such as AFTERNOON at 68 of 71, have no view
        // holder until laid out; the second idle lets any work the click posted run before the
        // filter class is read.
        row.scrollToPosition(type.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewHolderForAdapterPosition(type.ordinal()).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return gpuImageView.getFilter().getClass();
    }
}
