/*
 * Mutable holder of twenty EStage settings: four page settings, eleven irs settings, and five
 * tool, step, camera, live-video and movie settings. Each has one getter and one setter that only
 * read or assign the field. Every field starts at ENABLE, so an untouched instance reports every
 * setting as ENABLE. Nothing ties one field to another or checks input, and nothing depends on the
 * order in which setters are called. The getters keep the boolean-style "is" prefix but return one
 * of the three EStage values.
 */
package com.velnedor.hiTeach.meta;

public class OperationStage {
	
	/**
	 * These four page settings are independent; for example, setting pageUpEnable to HIDE leaves
	 * pageDownEnable at ENABLE.
	 */
	private EStage pageUpEnable = EStage.ENABLE;
	private EStage pageDownEnable = EStage.ENABLE;
	private EStage pageMinimizeEnable = EStage.ENABLE;
	private EStage pageAddEnable = EStage.ENABLE;
	
	/**
	 * The eleven irs settings are set one at a time; there is no bulk setter, so changing the
	 * whole group takes eleven calls.
	 */
	private EStage irsShowScoreEnable = EStage.ENABLE;
	private EStage irsShowAnswerEnable = EStage.ENABLE;
	private EStage irsRedoAnswerEnable = EStage.ENABLE;
	private EStage irsPromptQAEnable = EStage.ENABLE;
	private EStage irsBuzzinEnable = EStage.ENABLE;
	private EStage irsPauseEnable = EStage.ENABLE;
	private EStage irsShowChartEnable = EStage.ENABLE;
	private EStage irsSetAnswerEnable = EStage.ENABLE;
	private EStage irsRequestPageEnable = EStage.ENABLE;
	private EStage irsSendPageEnable = EStage.ENABLE;
	private EStage irsMinimizeEnable = EStage.ENABLE;
	
	/**
	 * The last group of five follows the same pattern, defaulting to ENABLE.
	 */
	private EStage toolPickoutEnable = EStage.ENABLE;
	private EStage dcStepEnable = EStage.ENABLE;
	private EStage cameraEnable = EStage.ENABLE;
	private EStage liveVideoEnable = EStage.ENABLE;
	private EStage movieEnable = EStage.ENABLE;
		
	/**
	 * The return value is an EStage, not a boolean, so callers compare it against ENABLE, DISABLE
	 * or HIDE rather than testing it as true or false.
	 */
	public EStage isPageUpEnable() {
		return pageUpEnable;
	}

	/**
	 * Stores whatever is passed without a check, including null, and a later isPageUpEnable then
	 * returns that same value.
	 */
	public void setPageUpEnable(EStage pageUpEnable) {
		this.pageUpEnable = pageUpEnable;
	}

	public EStage isPageDownEnable() {
		return pageDownEnable;
	}

	public void setPageDownEnable(EStage pageDownEnable) {
		this.pageDownEnable = pageDownEnable;
	}

	public EStage isPageMinimizeEnable() {
		return pageMinimizeEnable;
	}

	public void setPageMinimizeEnable(EStage pageMinimizeEnable) {
		this.pageMinimizeEnable = pageMinimizeEnable;
	}

	public EStage isPageAddEnable() {
		return pageAddEnable;
	}

	public void setPageAddEnable(EStage pageAddEnable) {
		this.pageAddEnable = pageAddEnable;
	}
	
	public EStage isIrsShowScoreEnable() {
		return irsShowScoreEnable;
	}

	public void setIrsShowScoreEnable(EStage irsShowScoreEnable) {
		this.irsShowScoreEnable = irsShowScoreEnable;
	}
	
	public EStage isIrsShowAnswerEnable() {
		return irsShowAnswerEnable;
	}

	public void setIrsShowAnswerEnable(EStage irsShowAnswerEnable) {
		this.irsShowAnswerEnable = irsShowAnswerEnable;
	}
	
	public EStage isIrsRedoAnswerEnable() {
		return irsRedoAnswerEnable;
	}

	public void setIrsRedoAnswerEnable(EStage irsRedoAnswerEnable) {
		this.irsRedoAnswerEnable = irsRedoAnswerEnable;
	}
	
	public EStage isIrsPromptQAEnable() {
		return irsPromptQAEnable;
	}

	public void setIrsPromptQAEnable(EStage irsPromptQAEnable) {
		this.irsPromptQAEnable = irsPromptQAEnable;
	}
	
	public EStage isIrsBuzzinEnable() {
		return irsBuzzinEnable;
	}

	public void setIrsBuzzinEnable(EStage irsBuzzinEnable) {
		this.irsBuzzinEnable = irsBuzzinEnable;
	}
	
	public EStage isIrsPauseEnable() {
		return irsPauseEnable;
	}

	public void setIrsPauseEnable(EStage irsPauseEnable) {
		this.irsPauseEnable = irsPauseEnable;
	}
	
	public EStage isIrsShowChartEnable() {
		return irsShowChartEnable;
	}

	public void setIrsShowChartEnable(EStage irsShowChartEnable) {
		this.irsShowChartEnable = irsShowChartEnable;
	}
	
	public EStage isIrsSetAnswerEnable() {
		return irsSetAnswerEnable;
	}

	public void setIrsSetAnswerEnable(EStage irsSetAnswerEnable) {
		this.irsSetAnswerEnable = irsSetAnswerEnable;
	}
	
	public EStage isIrsRequestPageEnable() {
		return irsRequestPageEnable;
	}

	public void setIrsRequestPageEnable(EStage irsRequestPageEnable) {
		this.irsRequestPageEnable = irsRequestPageEnable;
	}
	
	public EStage isIrsSendPageEnable() {
		return irsSendPageEnable;
	}

	public void setIrsSendPageEnable(EStage irsSendPageEnable) {
		this.irsSendPageEnable = irsSendPageEnable;
	}

	/**
	 * Like every getter here, it returns ENABLE until its setter has been called.
	 */
	public EStage isIrsMinimizeEnable() {
		return irsMinimizeEnable;
	}

	public void setIrsMinimizeEnable(EStage irsMinimizeEnable) {
		this.irsMinimizeEnable = irsMinimizeEnable;
	}

	public EStage isToolPickoutEnable() {
		return toolPickoutEnable;
	}

	public void setToolPickoutEnable(EStage toolPickoutEnable) {
		this.toolPickoutEnable = toolPickoutEnable;
	}

	public EStage isDcStepEnable() {
		return dcStepEnable;
	}

	public void setDcStepEnable(EStage dcStepEnable) {
		this.dcStepEnable = dcStepEnable;
	}

	public EStage isCameraEnable() {
		return cameraEnable;
	}

	public void setCameraEnable(EStage cameraEnable) {
		this.cameraEnable = cameraEnable;
	}

	public EStage isLiveVideoEnable() {
		return liveVideoEnable;
	}

	public void setLiveVideoEnable(EStage liveVideoEnable) {
		this.liveVideoEnable = liveVideoEnable;
	}

	public EStage isMovieEnable() {
		return movieEnable;
	}

	/**
	 * A setter writes only its own field, so every other setting keeps its value.
	 */
	public void setMovieEnable(EStage movieEnable) {
		this.movieEnable = movieEnable;
	}
	
}
