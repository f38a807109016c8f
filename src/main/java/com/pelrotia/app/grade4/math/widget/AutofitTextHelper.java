/*
 * Fits a TextView's text into its padded width and line limit by shrinking the text size. The
 * helper is built through create, which reads styled attributes and then enables it. Enabling
 * attaches a text watcher and a layout listener that both call resizeText, so each text edit or
 * layout change refits. resizeText runs autofit, which copies the view's paint into a private
 * TextPaint, searches for a size with findTextSize when the largest size overflows, clamps it to
 * the minimum and writes it back to the view, then tells size listeners if the size moved.
 * Disabling detaches both listeners and restores the size recorded as original.
 */
package com.pelrotia.app.grade4.math.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.R;

import java.util.ArrayList;

/**
 * Shrinks the text size of a TextView so that its text fits the available width and line limit.
 * A binary search between zero and the maximum text size finds the size; the result is never
 * set below the minimum text size.
 */
public class AutofitTextHelper {
	
	/**
	 * Marks an unlimited line count; autofit treats this, and any other value up to zero, as
	 * nothing to fit.
	 */
	private static final int NO_LINE_LIMIT = -1;
	
	/**
	 * Receives pixel sizes after a resize that actually changed the view's size, in the order
	 * listeners were added.
	 */
	public interface SizeChangeListener{
		public void onTextSizeChanged(float textSize, float oldTextSize);
	}
	
	/**
	 * Both listeners are created once and reused, so setEnabled removes exactly the instances it
	 * added.
	 */
	private final TextWatcher textWatcher = new TextChangeWatcher();
	private final View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();
	
	private final TextView textView;
	/**
	 * Scratch paint for every measurement; autofit overwrites it from the view's paint on each
	 * run, so it carries nothing between runs.
	 */
	private final TextPaint textPaint;
	
	/**
	 * Both bounds are in pixels: minTextSize is the floor applied after the search, and
	 * maxTextSize is the upper bound the search starts from.
	 */
	private float minTextSize;
	private float maxTextSize;
	/**
	 * Width of the search range, in pixels, below which the binary search stops and returns its
	 * lower bound.
	 */
	private float precision;
	/**
	 * Size restored when fitting is disabled; it starts as the view's size at construction.
	 */
	private float originalTextSize;
	
	private boolean enabled;
	/**
	 * True only while autofit is applying a size, so setOriginalTextSizeDimension can ignore calls
	 * made during that time.
	 */
	private boolean updating;
	/**
	 * Created on the first addListener call; until then it is null and notification is skipped.
	 */
	private ArrayList<SizeChangeListener> listeners;
	
	private int maxLines;
	
	/**
	 * The view's current size becomes both the original and the maximum, so fitting can only
	 * shrink text from there. The default floor is 8 scaled pixels, for example 16 px when
	 * scaledDensity is 2.
	 */
	private AutofitTextHelper(TextView view){
		Context context = view.getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		textView = view;
		textPaint = new TextPaint();
		
		setOriginalTextSize(view.getTextSize());
		maxLines = getEffectiveMaxLines(textView);
		minTextSize = 8 * metrics.scaledDensity;
		maxTextSize = originalTextSize;
		precision = .5f;
	}
	
	/**
	 * A single-line transformation forces a limit of one. Otherwise, on API 16 and up the view's
	 * own maxLines is used, and on older versions the result stays NO_LINE_LIMIT, which turns
	 * fitting off.
	 */
	private static int getEffectiveMaxLines(TextView view){
		int maxLines = NO_LINE_LIMIT;
		TransformationMethod method = view.getTransformationMethod();
		
		if(method != null && method instanceof SingleLineTransformationMethod)
			maxLines = 1;
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			maxLines = view.getMaxLines();
			
		return maxLines;
	}
	
	/**
	 * Recursive binary search over text size in pixels, trying the midpoint each call. Too many
	 * lines moves to the lower half and too few to the upper half. With exactly maxLines lines,
	 * the widest line is compared with w, going down when wider and up when narrower. Once max -
	 * min is below precision the lower bound is returned. For example, with min 0, max 40 and
	 * precision 0.5, an overflow at 20 searches 0 to 20, then 0 to 10, and so on until the range
	 * is under 0.5.
	 */
	private static float findTextSize(CharSequence text, TextPaint paint, float w, int maxLines, float min, float max, float precision, DisplayMetrics metrics){
		float mid = (min + max) / 2;
		StaticLayout layout = null;
		float recentTextSize = min;
		int lines = 1;
		float maxLineWidth = 0;
		
		// Converting from PX leaves the value unchanged, so the paint gets mid in pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, metrics));
		
		// A single-line target builds no layout: lines stays 1, so only the equal-lines branch
		// runs and the width is measured directly.
		if(maxLines != 1){
			layout = new StaticLayout(text, paint, (int)w, Layout.Alignment.ALIGN_NORMAL, 1f, 0, true);
			lines = layout.getLineCount();
		}
		
		if(lines > maxLines){
			if((max - min) < precision)
				recentTextSize = min;
			else
				recentTextSize = findTextSize(text, paint, w, maxLines, min, mid, precision, metrics);
		}else if(lines < maxLines){
			recentTextSize = findTextSize(text, paint, w, maxLines, mid, max, precision, metrics);
		}else{
			// With a layout, the widest wrapped line stands for the text width; for one line, the
			// whole text is measured unwrapped.
			if(maxLines == 1)
				maxLineWidth = paint.measureText(text, 0, text.length());
			else
				for(int i=0; i < lines; i++)
					if(layout.getLineWidth(i) > maxLineWidth)
						maxLineWidth = layout.getLineWidth(i);
			
			//Once the search range is narrower than the precision, the lower bound is kept
			if((max - min) < precision)
				recentTextSize = min;
			else if(maxLineWidth > w)
				recentTextSize = findTextSize(text, paint, w, maxLines, min, mid, precision, metrics);
			else if(maxLineWidth < w)
				recentTextSize = findTextSize(text, paint, w, maxLines, mid, max, precision, metrics);
			else
				recentTextSize = mid;
		}
		
		
		return recentTextSize;
	}
	
	/**
	 * Sets the paint to the given pixel size and counts the lines a StaticLayout wraps the text
	 * into at width w, with no extra line spacing.
	 */
	private static int getLineCountAt(CharSequence text, TextPaint paint, float textSize, float w, DisplayMetrics metrics){
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));
		StaticLayout layout = new StaticLayout(text, paint, (int)w, Layout.Alignment.ALIGN_NORMAL, 1f, 0, true);
		
		return layout.getLineCount();
	}
	
	/**
	 * Measures the text after the view's transformation method, so it matches what is drawn. The
	 * search only runs when the text overflows at maxTextSize, either wider than the target on one
	 * line or wrapping past maxLines; otherwise maxTextSize itself is applied. A result below
	 * minTextSize is raised to it, so the floor wins over fitting.
	 */
	private static void autofit(TextView view, TextPaint paint, float minTextSize, float maxTextSize, int maxLines, float precision){
		//Only a positive, finite line limit is fitted
		if(maxLines <= 0 || maxLines == Integer.MAX_VALUE)
			return ;
		
		// Horizontal padding is excluded from the width the text may use.
		int targetWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		if(targetWidth <= 0) //If the component hasn't been measured, then there's nothing we can do
			return ;
		
		CharSequence text = view.getText();
		TransformationMethod method = view.getTransformationMethod();
		
		if(method != null)
			text = method.getTransformation(text, view);
		
		Context context = view.getContext();
		Resources resources;
		// Without a context, system resources supply the display metrics.
		if(context == null)
			resources = Resources.getSystem();
		else
			resources = context.getResources();
		
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Copying the view's paint carries its typeface and other text settings into the
		// measurements.
		paint.set(view.getPaint());
		paint.setTextSize(maxTextSize);
		
		// For one line, the width test short-circuits the line count; for other limits, the line
		// count at maxTextSize decides. The search always starts at zero.
		if((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth) || getLineCountAt(text, paint, maxTextSize, targetWidth, metrics) > maxLines)
			maxTextSize = findTextSize(text, paint, targetWidth, maxLines, 0, maxTextSize, precision, metrics);
		
		if(maxTextSize < minTextSize)
			maxTextSize = minTextSize;
		
		// Applied in pixels, the unit used throughout the search.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
	}
	
	/**
	 * Iterates in insertion order; a listener added twice is notified twice.
	 */
	private void onTextSizeChanged(float textSize, float oldTextSize){
		if(listeners != null)
			for(SizeChangeListener listener : listeners)
				listener.onTextSizeChanged(textSize, oldTextSize);
	}
	
	/**
	 * Reads the view's size before and after autofit, so listeners hear only about real changes.
	 * It runs whether or not the helper is enabled, since each setter calls it directly.
	 */
	private void resizeText(){
		float oldTextSize = textView.getTextSize();
		
		updating = true;
		autofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
		updating = false;
		
		float newTextSize = textView.getTextSize();
		
		if(newTextSize != oldTextSize)
			onTextSizeChanged(newTextSize, oldTextSize);
	}
	
	/**
	 * An equal value is ignored; any new floor triggers an immediate refit.
	 */
	private void setMinTextSize(float minTextSize){
		if(minTextSize != this.minTextSize){
			this.minTextSize = minTextSize;
			resizeText();
		}
	}
	
	private void setMaxTextSize(float maxTextSize){
		if(maxTextSize != this.maxTextSize){
			this.maxTextSize = maxTextSize;
			resizeText();
		}
	}
	
	/**
	 * Only stores the value; unlike the other setters, it does not refit.
	 */
	private void setOriginalTextSize(float originalTextSize){
		if(this.originalTextSize != originalTextSize)
			this.originalTextSize = originalTextSize;
	}
	
	/**
	 * Refits on every change of the text; the before and after hooks stay empty.
	 */
	private class TextChangeWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		@Override
		public void onTextChanged(CharSequence s, int start, int count, int after){
			resizeText();
		}
		@Override
		public void afterTextChanged(Editable s){}
	}
	
	/**
	 * Refits whenever the view reports a layout change, which is how a size is first computed once
	 * the view has a width.
	 */
	private class LayoutChangeListener implements View.OnLayoutChangeListener{

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			resizeText();
		}
		
	}
	
	public float getPrecision(){
		return precision;
	}
	
	/**
	 * A change refits at once; a larger precision ends the search sooner with a coarser size.
	 */
	public AutofitTextHelper setPrecision(float precision){
		if(this.precision != precision){
			this.precision = precision;
			resizeText();
		}
		
		return this;
	}
	
	/**
	 * A limit of zero, a negative value or Integer.MAX_VALUE stops autofit from changing the size,
	 * without restoring the original.
	 */
	public AutofitTextHelper setMaxLines(int maxLines){
		if(this.maxLines != maxLines){
			this.maxLines = maxLines;
			resizeText();
		}
		
		return this;
	}
	
	/**
	 * Converts the value from the given unit to pixels and stores it as the minimum size,
	 * refitting if it changed; setMinTextSizeSp and create both set the minimum through here.
	 */
	public AutofitTextHelper setTextSize(int unit, float textSize){
		Context context = textView.getContext();
		Resources resources;
		if(context == null)
			resources = Resources.getSystem();
		else
			resources = context.getResources();
		setMinTextSize(TypedValue.applyDimension(unit, textSize, resources.getDisplayMetrics()));
		
		return this;
	}
	
	/**
	 * Duplicates are kept; the helper is returned for chaining.
	 */
	public AutofitTextHelper addListener(SizeChangeListener listener){
		if(listeners == null)
			listeners = new ArrayList<SizeChangeListener>();
		
		listeners.add(listener);
		return this;
	}
	
	/**
	 * Only a change of state acts. Enabling attaches both listeners and refits; disabling detaches
	 * them and puts back originalTextSize. The helper starts disabled, so create's final call with
	 * true is what first attaches the listeners.
	 */
	public AutofitTextHelper setEnabled(boolean enabled){
		if(this.enabled != enabled){
			this.enabled = enabled;
			
			if(enabled){
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutListener);
				resizeText();
			}else{
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutListener);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}
		
		return this;
	}
	
	public float getMinTextSize(){
		return minTextSize;
	}
	
	/**
	 * 
	 * @param minTextSize In SP
	 */
	public AutofitTextHelper setMinTextSizeSp(float minTextSize){
		return setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
	}
	
	/**
	 * Converts the value to pixels and stores it as the maximum size, the upper bound of the
	 * search; setMaxTextSizeSp sets the maximum through here.
	 */
	public AutofitTextHelper setMinTextSizeDimension(int unit, float textSize){
		Context context = textView.getContext();
		Resources resources;
		
		if(context == null)
			resources = Resources.getSystem();
		else
			resources = context.getResources();
			
		setMaxTextSize(TypedValue.applyDimension(unit, textSize, resources.getDisplayMetrics()));
		
		return this;
	}
	
	public float getMaxTextSize(){
		return maxTextSize;
	}
	
	/**
	 * 
	 * @param maxTextSize In SP
	 */
	public AutofitTextHelper setMaxTextSizeSp(float maxTextSize){
		return setMinTextSizeDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
	}
	
	/**
	 * Update the text size restored when the helper is disabled; ignored while resizing
	 */
	public void setOriginalTextSizeDimension(int unit, float textSize){
		// The check comes before any conversion, so a call while autofit is applying a size leaves
		// the original unchanged.
		if(updating) return;
		
		Context context = textView.getContext();
		Resources resources;
		
		if(context == null)
			resources = Resources.getSystem();
		else
			resources = context.getResources();
		
		setOriginalTextSize(TypedValue.applyDimension(unit, textSize, resources.getDisplayMetrics()));
	}
	
	/**
	 * Create an AutoFit text helper for the given text view.
	 * 
	 * @param textView the text view which size needs to be fitted
	 * @param attrs the attributes read from the AutofitTextView styleable: the minimum text size,
	 * the precision of the binary search and whether fitting is enabled.
	 * @param defStyle the default style attribute, 0 if none.
	 * @return the text helper. All the setters and addListener return the helper, so the invocations can be chained.
	 */
	public static AutofitTextHelper create(TextView textView, AttributeSet attrs, int defStyle) {
		// The new helper is disabled and holds defaults; attributes override them only when attrs
		// is given.
		AutofitTextHelper helper = new AutofitTextHelper(textView);
		boolean enabled = true;

		if (attrs != null) {
			Context context = textView.getContext();

			// Current defaults serve as fallbacks for absent attributes; the minimum is truncated
			// to whole pixels.
			int minTextSize = (int)helper.getMinTextSize();
			float precision = helper.getPrecision();

			TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);

			// Index 2 is read as the enabled flag, 0 as a pixel dimension for the minimum and 1 as
			// the precision, each falling back to the value above.
			enabled = values.getBoolean(2, true);
			minTextSize = values.getDimensionPixelSize(0, minTextSize);
			precision = values.getFloat(1, precision);

			values.recycle();

			// Setting the minimum and precision refits while the helper is still disabled; autofit
			// does nothing if the view has no width yet.
			helper.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
			.setPrecision(precision);
		}

		// With enabled false this is a no-op, since the helper starts disabled, so the view keeps
		// its size and no listeners are attached.
		return helper.setEnabled(enabled);
	}	
}
