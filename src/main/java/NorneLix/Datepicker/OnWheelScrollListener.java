package NorneLix.Datepicker;

public interface OnWheelScrollListener {

	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	

	/**
	 * Counterpart of onScrollingStarted, invoked when scrolling ends.
	 */
	void onScrollingFinished(WheelView wheel);
}
