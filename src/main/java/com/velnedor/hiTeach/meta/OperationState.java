/*
 * Mutable holder of twenty boolean flags whose names match the OperationStage fields one for one:
 * four page flags, eleven irs flags and five tool or media flags. Every flag starts true, so a
 * fresh instance reports everything enabled. Each getter and setter only reads or assigns its own
 * field, with no cross-field rules and no required call order. Unlike OperationStage, a flag can
 * hold only two values, so it has no counterpart for HIDE.
 */
package com.velnedor.hiTeach.meta;

public class OperationState {
	/**
	 * The page flags start true, and each changes only when its own setter is called.
	 */
	private boolean pageUpEnable = true;
	private boolean pageDownEnable = true;
	private boolean pageMinimizeEnable = true;
	private boolean pageAddEnable = true;
	
	/**
	 * The eleven irs flags are independent; for example, setting irsPauseEnable to false leaves
	 * irsBuzzinEnable true.
	 */
	private boolean irsShowScoreEnable = true;
	private boolean irsShowAnswerEnable = true;
	private boolean irsRedoAnswerEnable = true;
	private boolean irsPromptQAEnable = true;
	private boolean irsBuzzinEnable = true;
	private boolean irsPauseEnable = true;
	private boolean irsShowChartEnable = true;
	private boolean irsSetAnswerEnable = true;
	private boolean irsRequestPageEnable = true;
	private boolean irsSendPageEnable = true;
	private boolean irsMinimizeEnable = true;
	
	/**
	 * This final group of five flags also defaults to true.
	 */
	private boolean toolPickoutEnable = true;
	private boolean dcStepEnable = true;
	private boolean cameraEnable = true;
	private boolean liveVideoEnable = true;
	private boolean movieEnable = true;
		
	/**
	 * Returns true until setPageUpEnable(false) is called, because the field starts true.
	 */
	public boolean isPageUpEnable() {
		return pageUpEnable;
	}

	/**
	 * A primitive boolean parameter cannot be null, so after any call the flag holds exactly true
	 * or false.
	 */
	public void setPageUpEnable(boolean pageUpEnable) {
		this.pageUpEnable = pageUpEnable;
	}

	public boolean isPageDownEnable() {
		return pageDownEnable;
	}

	public void setPageDownEnable(boolean pageDownEnable) {
		this.pageDownEnable = pageDownEnable;
	}

	public boolean isPageMinimizeEnable() {
		return pageMinimizeEnable;
	}

	public void setPageMinimizeEnable(boolean pageMinimizeEnable) {
		this.pageMinimizeEnable = pageMinimizeEnable;
	}

	public boolean isPageAddEnable() {
		return pageAddEnable;
	}

	public void setPageAddEnable(boolean pageAddEnable) {
		this.pageAddEnable = pageAddEnable;
	}
	
	public boolean isIrsShowScoreEnable() {
		return irsShowScoreEnable;
	}

	public void setIrsShowScoreEnable(boolean irsShowScoreEnable) {
		this.irsShowScoreEnable = irsShowScoreEnable;
	}
	
	public boolean isIrsShowAnswerEnable() {
		return irsShowAnswerEnable;
	}

	public void setIrsShowAnswerEnable(boolean irsShowAnswerEnable) {
		this.irsShowAnswerEnable = irsShowAnswerEnable;
	}
	
	public boolean isIrsRedoAnswerEnable() {
		return irsRedoAnswerEnable;
	}

	public void setIrsRedoAnswerEnable(boolean irsRedoAnswerEnable) {
		this.irsRedoAnswerEnable = irsRedoAnswerEnable;
	}
	
	public boolean isIrsPromptQAEnable() {
		return irsPromptQAEnable;
	}

	public void setIrsPromptQAEnable(boolean irsPromptQAEnable) {
		this.irsPromptQAEnable = irsPromptQAEnable;
	}

	/**
	 * Like every flag in this class, it is read and written without synchronization or validation.
	 */
	public boolean isIrsBuzzinEnable() {
		return irsBuzzinEnable;
	}

	public void setIrsBuzzinEnable(boolean irsBuzzinEnable) {
		this.irsBuzzinEnable = irsBuzzinEnable;
	}

	public boolean isIrsPauseEnable() {
		return irsPauseEnable;
	}

	public void setIrsPauseEnable(boolean irsPauseEnable) {
		this.irsPauseEnable = irsPauseEnable;
	}

	public boolean isIrsShowChartEnable() {
		return irsShowChartEnable;
	}

	public void setIrsShowChartEnable(boolean irsShowChartEnable) {
		this.irsShowChartEnable = irsShowChartEnable;
	}

	public boolean isIrsSetAnswerEnable() {
		return irsSetAnswerEnable;
	}

	public void setIrsSetAnswerEnable(boolean irsSetAnswerEnable) {
		this.irsSetAnswerEnable = irsSetAnswerEnable;
	}
	
	public boolean isIrsRequestPageEnable() {
		return irsRequestPageEnable;
	}

	public void setIrsRequestPageEnable(boolean irsRequestPageEnable) {
		this.irsRequestPageEnable = irsRequestPageEnable;
	}
	
	public boolean isIrsSendPageEnable() {
		return irsSendPageEnable;
	}

	public void setIrsSendPageEnable(boolean irsSendPageEnable) {
		this.irsSendPageEnable = irsSendPageEnable;
	}
	
	public boolean isIrsMinimizeEnable() {
		return irsMinimizeEnable;
	}

	public void setIrsMinimizeEnable(boolean irsMinimizeEnable) {
		this.irsMinimizeEnable = irsMinimizeEnable;
	}

	public boolean isToolPickoutEnable() {
		return toolPickoutEnable;
	}

	public void setToolPickoutEnable(boolean toolPickoutEnable) {
		this.toolPickoutEnable = toolPickoutEnable;
	}

	public boolean isDcStepEnable() {
		return dcStepEnable;
	}

	public void setDcStepEnable(boolean dcStepEnable) {
		this.dcStepEnable = dcStepEnable;
	}

	public boolean isCameraEnable() {
		return cameraEnable;
	}

	public void setCameraEnable(boolean cameraEnable) {
		this.cameraEnable = cameraEnable;
	}

	public boolean isLiveVideoEnable() {
		return liveVideoEnable;
	}

	public void setLiveVideoEnable(boolean liveVideoEnable) {
		this.liveVideoEnable = liveVideoEnable;
	}

	public boolean isMovieEnable() {
		return movieEnable;
	}

	/**
	 * Setting one flag leaves the other nineteen unchanged.
	 */
	public void setMovieEnable(boolean movieEnable) {
		this.movieEnable = movieEnable;
	}

}
