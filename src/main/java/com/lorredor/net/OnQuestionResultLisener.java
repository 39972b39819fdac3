package com.lorredor.net;

/**
 * Receives the question when it is cancelled or submitted.
 */
public interface OnQuestionResultLisener {
	public void onCancel(Question q);
	public void onSubmit(Question q);
}
