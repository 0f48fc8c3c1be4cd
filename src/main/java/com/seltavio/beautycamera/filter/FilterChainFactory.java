/*
 * Builds GPUImage filter chains for the camera. buildFilter and buildPartialFilter add optional
 * exposure, effect-color and vignette stages in that order and wrap the list in a FilterGroupBase.
 * buildFilter can also append a MaskBlendFilterGroup whose mask filter comes from
 * createFilterByType. The smaller of width and height sizes the vignette bitmap and is passed to
 * the per-type filters. loadFilterItems builds the menu entries, whose order values match the type
 * bytes the switch accepts. Every method that reads resources uses the Context passed to the
 * constructor, so that Context must still be usable when filters are built.
 */
package com.seltavio.beautycamera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.filter.model.Filter;
import com.seltavio.beautycamera.filter2.AntiqueFilterGroup;
import com.seltavio.beautycamera.filter2.CircusFilterGroup;
import com.seltavio.beautycamera.filter2.CocoaFilterGroup;
import com.seltavio.beautycamera.filter2.DarkFilterGroup;
import com.seltavio.beautycamera.filter2.DewFilterGroup;
import com.seltavio.beautycamera.filter2.EffectColorFilter;
import com.seltavio.beautycamera.filter2.FilterGroupBase;
import com.seltavio.beautycamera.filter2.GrapeFilter;
import com.seltavio.beautycamera.filter2.HarvestFilter;
import com.seltavio.beautycamera.filter2.LatteFilter;
import com.seltavio.beautycamera.filter2.LomoFilter;
import com.seltavio.beautycamera.filter2.MaskBlendFilterGroup;
import com.seltavio.beautycamera.filter2.MemoFilter;
import com.seltavio.beautycamera.filter2.MorningFilter;
import com.seltavio.beautycamera.filter2.NaturalFilterGroup;
import com.seltavio.beautycamera.filter2.PurpleFilterGroup;
import com.seltavio.beautycamera.filter2.RomanceFilterGroup;
import com.seltavio.beautycamera.filter2.ScreenBlendFilter;
import com.seltavio.beautycamera.filter2.StoryFilterGroup;
import com.seltavio.beautycamera.filter2.TimeFilterGroup;
import com.seltavio.beautycamera.filter2.VintageFilterGroup;
import com.seltavio.beautycamera.filter2.VitalityFilterGroup;
import com.seltavio.beautycamera.filter2.WarmFilterGroup;
import com.seltavio.beautycamera.util.BitmapUtil;
import com.seltavio.beautycamera.util.FloatCompareUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;

public class FilterChainFactory {

	/**
	 * Used for every resource lookup: raw lookup tables, the dark-corner drawable, and the name
	 * and color arrays.
	 */
	private Context context;

	public FilterChainFactory(Context context) {
		this.context = context;
	}

	/**
	 * Builds the chain exposure > effect color > vignette > filter type.
	 * The filter type is always added when no other filter is present.
	 */
	public GPUImageFilter buildFilter(byte filterType, int filterWidth, int filterHeight,
						 float vignette, int effectColor, float exposure, float blendIntensity) {
		// The shorter side, for example 1080 for a 1080×1920 frame, sizes both the vignette bitmap
		// and the type filters.
		int min = Math.min(filterWidth, filterHeight);
		List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
		// Exposure is compared with zero through FloatCompareUtil rather than with ==, and only a
		// nonzero value adds a stage.
		if (FloatCompareUtil.compareFloats(exposure, 0f, 4) != 0) {
			Log.d("Filter", "exposure:"+exposure);
			filters.add(createExposureFilter(exposure));
		}
		// An effectColor of 0 means no color stage. Any other int, including the 5 the thumbnail
		// adapter passes, adds one.
		if (effectColor != 0) {
			filters.add(createEffectFilter(effectColor));
		}
		if(FloatCompareUtil.compareFloats(vignette, 0f, 4) != 0){
			GPUImageFilter vignetteFilter = createVignetteFilter(vignette, min);
			filters.add(vignetteFilter);
		}
		// The type filter is added for any nonzero type, and also for type 0 when nothing else was
		// added, so the group never starts empty. With type 0 and a color effect, the chain holds
		// only the color stage.
		if (filters.size() == 0 || filterType != 0){
			MaskBlendFilterGroup baseFilter = createBaseFilter(filterType, min);
			baseFilter.setBlendIntensity(blendIntensity);
			filters.add(baseFilter);
		}
		// The list order is the order the stages appear in the group: exposure, then color, then
		// vignette, then the type filter.
		return new FilterGroupBase(filters);
	}


	/**
	 * Same stages as buildFilter but never adds the type filter. When exposure, effectColor and
	 * vignette are all zero, the group is built from an empty list.
	 */
	public GPUImageFilter buildPartialFilter(int filterWidth, int filterHeight, float vignette, int effectColor, float exposure) {
		int min = Math.min(filterWidth, filterHeight);
		List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
		if (FloatCompareUtil.compareFloats(exposure, 0f, 4) != 0) {
			Log.d("Filter", "exposure:"+exposure);
			filters.add(createExposureFilter(exposure));
		}
		if (effectColor != 0) {
			filters.add(createEffectFilter(effectColor));
		}
		if(FloatCompareUtil.compareFloats(vignette, 0f, 4) != 0){
			GPUImageFilter vignetteFilter = createVignetteFilter(vignette, min);
			filters.add(vignetteFilter);
		}
		return new FilterGroupBase(filters);
	}

	private GPUImageFilter createVignetteFilter(float vignette, int min){
		// Multiplies the frame by a dark-corner image, so pixels under the image's dark areas are
		// darkened.
		GPUImageMultiplyBlendFilter vignetteFilter = new GPUImageMultiplyBlendFilter();
		Bitmap darkcorner = BitmapUtil.decodeRawResource(context, R.drawable.dark_corner,
				min, min*min);
		// The vignette strength becomes the alpha of the corner image, for example 0.5 gives (int)
		// 127.5 = 127 and 1.0 gives 255.
		Bitmap process = BitmapUtil.applyAlpha(darkcorner, (int) (255*vignette));
		// The source is recycled only after applyAlpha has used it. The blend filter keeps only
		// the processed bitmap.
		BitmapUtil.recycleBitmap(darkcorner);
		vignetteFilter.setBitmap(process);
		return vignetteFilter;
	}

	/**
	 * Maps -100..100 linearly onto 0..2 with no clamping, for example -30 gives 0.7, 20 gives 1.2
	 * and -100 gives 0.
	 */
	float mapToExposure(int exposure) {
		return remapRange(-100, 100, 0f, 2f, exposure);
	}

	/**
	 * Both ranges are -180..180, so the result equals the input as a float, for example -7 gives
	 * -7f.
	 */
	float mapToHueAngle(int hueAngle) {
		return remapRange(-180, 180, -180f, 180f, hueAngle);
	}

	public List<Filter> loadFilterItems() {
		String[] filterNames = context.getResources().getStringArray(
				R.array.filter_names);
		// Ordered so index i pairs with case i of createFilterByType, for example index 2 is
		// thumbnail_lilac and case 2 loads R.raw.lilac. The array has 30 entries.
		int[] thumbIcons = new int[] { R.drawable.thumbnail_orignal,
				R.drawable.thumbnail_bright, R.drawable.thumbnail_lilac,
				R.drawable.thumbnail_ocean, R.drawable.thumbnail_story,
				R.drawable.thumbnail_sunny, R.drawable.thumbnail_morning,
				R.drawable.thumbnail_vitality, R.drawable.thumbnail_morden,
				R.drawable.thumbnail_natural, R.drawable.thumbnail_london,
				R.drawable.thumbnail_dew, R.drawable.thumbnail_grape,
				R.drawable.thumbnail_vintage, R.drawable.thumbnail_lomo,
				R.drawable.thumbnail_latte, R.drawable.thumbnail_harvest,
				R.drawable.thumbnail_warm, R.drawable.thumbnail_rmance,
				R.drawable.thumbnail_circus, R.drawable.thumbnail_time,
				R.drawable.thumbnail_dark, R.drawable.thumbnail_memo,
				R.drawable.thumbnail_antique, R.drawable.thumbnail_purple,
				R.drawable.thumbnail_cocoa,
				R.drawable.thumbnail_blueberry,
				R.drawable.thumbnail_strawberry, R.drawable.thumbnail_raspberry,
				R.drawable.thumbnail_mulberry };
		String[] filterColors = context.getResources().getStringArray(
				R.array.filter_colors);

		List<Filter> filters = new ArrayList<Filter>(filterNames.length);
		Filter filterItem;
		Random rand = new Random();

		// Indexes thumbIcons and filterColors by the same i, so filter_names must not have more
		// entries than either array, or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < filterNames.length; i++) {
			filterItem = new Filter();
			filterItem.setOrder(i);
			filterItem.setName(filterNames[i]);
			filterItem.setIconRes(thumbIcons[i]);
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
			// one bad entry in filter_colors stops the whole list from loading.
			filterItem.setColor(Color.parseColor(filterColors[i]));
			filters.add(filterItem);
		}
		return filters;
	}

	/**
	 * The per-type filter becomes the group's mask filter. buildFilter sets the blend intensity
	 * after this returns.
	 */
	public MaskBlendFilterGroup createBaseFilter(byte filterType, int size) {
		MaskBlendFilterGroup maskBlendFilterGroup = new MaskBlendFilterGroup();

		GPUImageFilter maskFilter = createFilterByType(filterType, size);
		maskBlendFilterGroup.setMaskFilter(maskFilter);
		return maskBlendFilterGroup;
	}

	/**
	 * Type 0 and any unlisted value, including negative bytes, yield a plain GPUImageFilter.
	 * Lookup-table types decode their raw image with 512 and -1.
	 */
	public GPUImageFilter createFilterByType(byte filterType, int size) {
		GPUImageFilter filter = null;
		// Each case builds a new filter and decodes new lookup bitmaps on every call, so repeated
		// calls share no state.
		switch (filterType) {
		case 0:
			filter = new GPUImageFilter();
			break;
		case 1:
			// mapToExposure(-30) is 0.7, so this is a screen blend at that value.
			filter = new ScreenBlendFilter(mapToExposure(-30));
			break;
		case 2:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.lilac, 512, -1));
			break;
		case 3:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.ocean, 512, -1));
			break;
		case 4:
			filter = new StoryFilterGroup(context, size);
			break;
		case 5:
			filter = new GPUImageLookupFilter();
			Bitmap bitmap = BitmapUtil.decodeRawResource(
					context, R.raw.sunny, 512, -1);
			Log.e("Filter", "Bitmap with*height="+bitmap.getWidth()+"*"+bitmap.getHeight());
			((GPUImageLookupFilter) filter).setBitmap(bitmap);
			break;
		case 6:
			filter = new MorningFilter(context, size, new float[]{1.29f, -0.07f, -0.17f, 0.02f, 1.11f, 0.03f, -0.17f, 0.31f, 1.07f});
			break;
		case 7:
			filter = new VitalityFilterGroup(context, size,
					new float[]{1.40f,  0.08f, -0.44f, 0f,
							1f,  0.08f,
							0f,  0f, 1.05f});
			break;
		case 8:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.morden, 512, -1));
			break;
		case 9:
			filter = new NaturalFilterGroup(context, size, mapToExposure(10));
			break;
		case 10:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.london, 512, -1));
			break;
		case 11:
			filter = new DewFilterGroup(context, size, mapToExposure(20));
			break;
		case 12:
			filter = new GrapeFilter(context, size);
			break;
		case 13:
			filter = new VintageFilterGroup(context, size, mapToExposure(30));
			break;
		case 14:
			filter = new LomoFilter(context, size);
			break;
		case 15:
			// The hue argument is mapToHueAngle(-7) = -7 and the exposure argument is
			// mapToExposure(-35) = 0.65.
			filter = new LatteFilter(context, size, mapToHueAngle(-7), mapToExposure(-35));
			break;
		case 16:
			filter = new HarvestFilter(context, mapToHueAngle(-3),
					mapToExposure(20));
			break;
		case 17:
			filter = new WarmFilterGroup(context, size);
			break;
		case 18:
			filter = new RomanceFilterGroup(context, size);
			break;
		case 19:
			filter = new CircusFilterGroup(context, size, mapToHueAngle(-5), mapToExposure(20));
			break;
		case 20:
			filter = new TimeFilterGroup(context,mapToHueAngle(-5), mapToExposure(20));
			break;
		case 21:
			// mapToExposure(-100) is 0, the bottom of the mapped range. Cases 22, 23 and 25 pass
			// the same 0.
			filter = new DarkFilterGroup(context, size, mapToExposure(-100));
			break;
		case 22:
			filter = new MemoFilter(context, size, 0.3f, mapToExposure(-100));
			break;
		case 23:
			filter = new AntiqueFilterGroup(context, size, mapToExposure(-100));
			break;
		case 24:
			filter = new PurpleFilterGroup(context, mapToExposure(-30));
			break;
		case 25:
			filter = new CocoaFilterGroup(context, size, mapToExposure(-100));
			break;
		case 26:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.blueberry, 512, -1));
			break;
		case 27:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.strawberry, 512, -1));
			break;
		case 28:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.raspberry, 512, -1));
			break;
		case 29:
			filter = new GPUImageLookupFilter();
			((GPUImageLookupFilter) filter).setBitmap(BitmapUtil.decodeRawResource(
					context, R.raw.mulberry, 512, -1));
			break;
		default:
			filter = new GPUImageFilter();
			break;
		}

		return filter;
	}

	private GPUImageFilter createEffectFilter(int effectColor) {
		return new EffectColorFilter(effectColor);
	}

	/**
	 * Any exposure below 1e-8, including every negative value, goes to a GPUImageExposureFilter.
	 * Only positive values
	 * become a brightness blend whose opacity equals the exposure.
	 */
	private GPUImageFilter createExposureFilter(float exposure) {
		GPUImageFilter appliedFilter;
		// Negative values and positive values below 1e-8 take the exposure-filter path, and
		// anything at or above 1e-8 takes the screen-blend path.
		if (exposure < 0.00000001f) {
			final GPUImageExposureFilter filter = new GPUImageExposureFilter();
			filter.setExposure(exposure);
			appliedFilter = filter;
		} else {
			final ScreenBlendFilter filter = new ScreenBlendFilter();
			filter.setOpacity(exposure);
			appliedFilter = filter;
		}
		return appliedFilter;
	}

	private float remapRange(float A, float B, float C, float D, float t) {
		// Linear interpolation: t is placed within [A, B] and rescaled into [C, D]. Values outside
		// [A, B] extrapolate. A == B would divide by zero, which in float gives infinity or NaN,
		// not an exception.
		return (t - A) / (B - A) * (D - C) + C;
	}

}
