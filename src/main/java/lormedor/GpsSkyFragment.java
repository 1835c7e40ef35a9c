/*
 * Shows the GNSS sky view with a C/N0 legend and two average labels, one for satellites in view
 * and one for those used, each with an indicator. onCreateView inflates the layout, binds the
 * views and registers with the GpsTestActivity instance, and onDestroyView unregisters. Each
 * status update goes to the sky view first, then the legend text is set and both labels are placed
 * from the sky view's averages. Measurements, sky position, reset and pause go to the sky view.
 * Label and indicator moves run through animateMargin, with one animator field per view so that a
 * newer target cancels an older run.
 */
package lormedor;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalronex.coordinatemap.Activity.data;
import com.zalronex.coordinatemap.R;
import com.zalronex.coordinatemap.gpsTest.GpsTestActivity;
import com.zalronex.coordinatemap.gpsTest.view.GpsSkyView;

import interpolate.SmoothInterpolator;

import gpsutil.SnrChecks;
import gpsutil.SnrLayoutHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GpsSkyFragment extends Fragment implements GnssListener {
	/**
	 * Set in onCreateView. reset, onGnssMeasurements, onGnssStatus and onGnssPaused call it
	 * directly, so they need onCreateView to have run first.
	 */
	private GpsSkyView skyView;
	private ImageView cn0InViewIndicator;
	private ImageView cn0UsedIndicator;
	private TextView cn0UsedText;
	private TextView cn0InViewText;
	/**
	 * Each of these four fields holds the running margin animation of one label or indicator, or
	 * null. The field is passed back into animateMargin, which cancels it before any new move, and
	 * is then replaced by that method's return value.
	 */
	private ValueAnimator usedTextAnimator;
	private ValueAnimator inViewTextAnimator;
	private ValueAnimator usedIndicatorAnimator;
	private ValueAnimator inViewIndicatorAnimator;
	/**
	 * Filled by bindViews with the C/N0 scale lines from far left through the center to far right,
	 * followed by the shape legend lines.
	 */
	private List skyLegendLines;
	private List legendShapes;
	private TextView cn0TitleText;
	private TextView cn0HighText;
	private TextView cn0CenterText;
	private TextView cn0LowText;
	private TextView cn0UnitsText;

	/**
	 * Moves the view's left margin to newMargin and returns the animator the caller should keep. A
	 * null view or margin changes nothing and returns the given animator without cancelling it;
	 * otherwise any earlier run is cancelled first. For example, a visible, laid-out view at 40 px
	 * with a target of 100 px gets a 300 ms animation through 40..100, while a hidden one jumps
	 * straight to 100.
	 */
	private ValueAnimator animateMargin(View view, Integer newMargin, ValueAnimator animator) {
		if (view == null || newMargin == null) {
			return animator;
		}

		if (animator != null) {
			animator.cancel();
		}

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		
		final int startMargin = params.leftMargin;
		final int endMargin = newMargin;

		// Already at the target, so there is nothing to move, and returning null drops the
		// cancelled animator.
		if (startMargin == endMargin) {
			return null;
		}
		
		// Only a shown, laid-out view animates; otherwise the margin is set at once and a layout
		// pass is requested.
		if (view.getVisibility() == View.VISIBLE && view.isLaidOut()) {
			final ValueAnimator newAnimator = ValueAnimator.ofInt(startMargin, newMargin);
			newAnimator.setDuration(300);
			newAnimator.setInterpolator(new SmoothInterpolator());
			// Top, right and bottom come from the params read before the start, so each frame
			// changes only the left margin.
			newAnimator.addUpdateListener(animation -> SnrLayoutHelper.setMargins(view, (Integer) animation.getAnimatedValue(), params.topMargin, params.rightMargin, params.bottomMargin));
			newAnimator.start();
			return newAnimator;
		}
	
		SnrLayoutHelper.setMargins(view, newMargin, params.topMargin, params.rightMargin, params.bottomMargin);
		view.requestLayout();
		return null;
	}
	
	/**
	 * Reuses the two lists and clears them first, so building the view again does not leave
	 * earlier views in them.
	 */
	private void bindViews(View root) {
		if (skyLegendLines == null) {
			this.skyLegendLines = new LinkedList();
		} else {
			this.skyLegendLines.clear();
		}
		
		if (legendShapes == null) {
			this.legendShapes = new LinkedList();
		} else {
			this.legendShapes.clear();
		}
		
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_left_line4));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_left_line3));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_left_line2));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_left_line1));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_center_line));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_right_line1));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_right_line2));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_right_line3));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_cn0_right_line4));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line1a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line1b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line2a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line2b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line3a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line3b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line4a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line4b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line5a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line5b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line6a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line6b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line7a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line7b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line8a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line8b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line9a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line9b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line10a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line10b));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line11a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line12a));
		skyLegendLines.add(root.findViewById(R.id.sky_legend_shape_line13a));
		
		// Ten shape icons. The casts throw if a layout id refers to a view that is not an
		// ImageView.
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_circle));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_square));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_pentagon));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle2));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle3));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle4));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle5));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle6));
		legendShapes.add((ImageView) root.findViewById(R.id.sky_legend_triangle7));

		this.cn0TitleText = (TextView) root.findViewById(R.id.sky_legend_cn0_title);
		this.cn0UnitsText = (TextView) root.findViewById(R.id.sky_legend_cn0_units);
		this.cn0LowText = (TextView) root.findViewById(R.id.sky_legend_cn0_left_text);
		this.cn0CenterText = (TextView) root.findViewById(R.id.sky_legend_cn0_center_text);
		this.cn0HighText = (TextView) root.findViewById(R.id.sky_legend_cn0_right_text);

		this.cn0InViewText = (TextView) root.findViewById(R.id.cn0_text_in_view);
		this.cn0UsedText = (TextView) root.findViewById(R.id.cn0_text_used);
	}
	
	/**
	 * Re-applied from string resources on every status update, and needs bindViews to have run.
	 */
	private void setLegendText() {
		 cn0TitleText.setText(R.string.gps_cn0_column_label);
		 cn0UnitsText.setText(R.string.sky_legend_cn0_units);
		 cn0LowText.setText(R.string.sky_legend_cn0_low);
		 cn0CenterText.setText(R.string.sky_legend_cn0_middle);
		 cn0HighText.setText(R.string.sky_legend_cn0_high);
	}
	
	/**
	 * Places the in-view and used labels and indicators from the sky view's two C/N0 averages. An
	 * average that fails SnrChecks.isValidSnr hides its label and indicator instead. Returns early
	 * while there is no sky view.
	 */
	private void updateCn0Labels() {
		final GpsSkyView sv = skyView;
		if (sv == null) {
			return;
		}
		
		Integer cn0InViewMarginLeft = null;
		Integer cn0UsedMarginLeft = null;
		
		// The clamped average itself is used as a dp distance, so a clamped 30 becomes dpToPx(30)
		// pixels. The margin stays null when the average is invalid, and animateMargin treats null
		// as no move.
		if (SnrChecks.isValidSnr(sv.getSnrCn0InViewAvg())) {
			float snr = SnrLayoutHelper.clampSnr(sv.getSnrCn0InViewAvg());
			cn0InViewMarginLeft = SnrLayoutHelper.dpToPx(data.getContext(), snr);
		}
		
		if (SnrChecks.isValidSnr(skyView.getSnrCn0UsedAvg())) {
			float snr = SnrLayoutHelper.clampSnr(skyView.getSnrCn0UsedAvg());
			cn0UsedMarginLeft = SnrLayoutHelper.dpToPx(data.getContext(), snr);
		}

		// When both labels are shown, the one further left (the in-view one on a tie) shifts 14 dp
		// further left so the two separate. For example, in view at 30 dp and used at 35 dp puts
		// in view at about 16 dp; 30 and 30 gives in view about 16 dp and used 30 dp.
		if (cn0InViewMarginLeft != null && cn0UsedMarginLeft != null) {
			int BASE_OVERLAP_OFFSET_DP = -14;
			int overlapOffset = SnrLayoutHelper.dpToPx(data.getContext(), BASE_OVERLAP_OFFSET_DP);

			if (cn0InViewMarginLeft <= cn0UsedMarginLeft) {
				cn0InViewMarginLeft = cn0InViewMarginLeft + overlapOffset;
			} else {
				cn0UsedMarginLeft = cn0UsedMarginLeft + overlapOffset;
			}
		}
		
		// Both labels get the same padding, 7 dp left and right and 4 dp top and bottom, converted
		// to pixels once per update.
		int BASE_PADDING_HORIZONTAL_DP = 7;
		int BASE_PADDING_VERTICAL_DP = 4;
		
		int padHorizontal = SnrLayoutHelper.dpToPx(data.getContext(), BASE_PADDING_HORIZONTAL_DP);
		int padVertical = SnrLayoutHelper.dpToPx(data.getContext(), BASE_PADDING_VERTICAL_DP);
		
		if (SnrChecks.isValidSnr(sv.getSnrCn0InViewAvg())) {
			// One decimal place in the default locale, so 32.46 shows as 32.5, or 32,5 where a
			// comma is the decimal mark.
			cn0InViewText.setText(String.format(Locale.getDefault(), "%.1f", sv.getSnrCn0InViewAvg()));
			int color = sv.getCn0Color(sv.getSnrCn0InViewAvg());

			// The background is fetched again on each update. Both its fill and border layers take
			// the color from getCn0Color, and the indicator is tinted the same color. The used
			// label below tints only its fill layer.
			LayerDrawable layer = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(data.getContext(), R.drawable.cn0_round_corner_background_in_view);

			GradientDrawable fillDrawable = (GradientDrawable) layer.findDrawableByLayerId(R.id.cn0_avg_in_view_fill);
			fillDrawable.setColor(color);
			
			GradientDrawable borderDrawable = (GradientDrawable) layer.findDrawableByLayerId(R.id.cn0_avg_in_view_border);
			borderDrawable.setColor(color);
			
			cn0InViewText.setBackground(layer);
			cn0InViewText.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
			cn0InViewIndicator.setColorFilter(color);

			inViewTextAnimator = animateMargin(cn0InViewText, cn0InViewMarginLeft, inViewTextAnimator);
			cn0InViewText.setVisibility(View.VISIBLE);

			// The indicator's offset comes from snrToOffsetDp of the raw average, not from the
			// clamped value used for the label, so the indicator and label can sit at different
			// positions.
			float indicatorOffset = SnrLayoutHelper.snrToOffsetDp(sv.getSnrCn0InViewAvg());
			
			int marginLeftPx = SnrLayoutHelper.dpToPx(data.getContext(), indicatorOffset);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cn0InViewIndicator.getLayoutParams();
			SnrLayoutHelper.setMargins(cn0InViewIndicator, marginLeftPx, params.topMargin, params.rightMargin, params.bottomMargin);
			cn0InViewIndicator.setVisibility(View.VISIBLE);
			
			inViewIndicatorAnimator = animateMargin(cn0InViewIndicator, marginLeftPx, inViewIndicatorAnimator);
		} else {
			// For an invalid average, the text is emptied and both views are made INVISIBLE, which
			// keeps their layout space. Any running animators are left as they are.
			cn0InViewText.setText("");
			cn0InViewText.setVisibility(View.INVISIBLE);
			cn0InViewIndicator.setVisibility(View.INVISIBLE);
		}
		
		if (SnrChecks.isValidSnr(sv.getSnrCn0UsedAvg())) {
			cn0UsedText.setText(String.format(Locale.getDefault(), "%.1f", sv.getSnrCn0UsedAvg()));
			int color = sv.getCn0Color(sv.getSnrCn0UsedAvg());

			LayerDrawable layer = (LayerDrawable) androidx.core.content.ContextCompat.getDrawable(data.getContext(), R.drawable.cn0_round_corner_background_used);

			GradientDrawable fillDrawable = (GradientDrawable) layer.findDrawableByLayerId(R.id.cn0_avg_used_fill);
			fillDrawable.setColor(color);
			
			cn0UsedText.setBackground(layer);
			cn0UsedText.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);

			usedTextAnimator = animateMargin(cn0UsedText, cn0UsedMarginLeft, usedTextAnimator);
			cn0UsedText.setVisibility(View.VISIBLE);

			float indicatorOffset = SnrLayoutHelper.snrToOffsetDp(sv.getSnrCn0UsedAvg());
			
			int marginLeftPx = SnrLayoutHelper.dpToPx(data.getContext(), indicatorOffset);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cn0UsedIndicator.getLayoutParams();
			SnrLayoutHelper.setMargins(cn0UsedIndicator, marginLeftPx, params.topMargin, params.rightMargin, params.bottomMargin);
			cn0UsedIndicator.setVisibility(View.VISIBLE);
			
			usedIndicatorAnimator = animateMargin(cn0UsedIndicator, marginLeftPx, usedIndicatorAnimator);
		} else {
			cn0UsedText.setText("");
			cn0UsedText.setVisibility(View.INVISIBLE);
			cn0UsedIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void reset() {
		this.skyView.reset();
	}

	@Override
	public void onGnssStarted() {
	}

	@Override
	public void onGnssMeasurements(GnssMeasurementsEvent event) {
		this.skyView.setGnssMeasurementEvent(event);
	}
	
	/**
	 * Forwarded only while the fragment is visible and its sky view exists; other updates are
	 * dropped, not queued.
	 */
	@Override
	public void onSkyPosition(double azimuth, double elevation) {
		if (this.isVisible() && skyView != null) {
			this.skyView.setSkyPosition(azimuth, elevation);
		}
	}

	/**
	 * The sky view takes the status first, so the labels are placed from averages read after it
	 * holds this status.
	 */
	@Override
	public void onGnssStatus(GnssStatus status) {
		this.skyView.setGnssStatus(status);
		this.setLegendText();
		this.updateCn0Labels();
	}

	@Override
	public void onGnssStopped() {
	}

	/**
	 * The indicators are bound here rather than in bindViews. When getInstance() returns null, the
	 * fragment is not registered and receives no events through that activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.gps_sky, container, false);
		
		this.skyView = (GpsSkyView)root.findViewById(R.id.sky_view);
		
		this.bindViews(root);
		
		this.cn0InViewIndicator = (ImageView) root.findViewById(R.id.cn0_indicator_in_view);
		this.cn0UsedIndicator = (ImageView) root.findViewById(R.id.cn0_indicator_used);

		GpsTestActivity activity = GpsTestActivity.getInstance();
		if (activity != null) {
			activity.addListener(this);
		}

		return root;
	}

	/**
	 * Unregisters before the view is torn down, so the activity stops sending callbacks that would
	 * reach the destroyed views.
	 */
	@Override
	public void onDestroyView() {
		GpsTestActivity activity = GpsTestActivity.getInstance();
		if (activity != null) {
			activity.removeListener(this);
		}
		super.onDestroyView();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onNmeaMessage(String nmea, long timestamp) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Also reached through the interface's gpsStop default.
	 */
	@Override
	public void onGnssPaused() {
    	this.skyView.pause();
	}

	@Override
	public void onSatelliteCount(int value) {
	}
}
