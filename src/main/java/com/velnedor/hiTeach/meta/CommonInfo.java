/*
 * Mutable holder for an activity name, lesson name, teacher name and a recommended picture size,
 * with a one-line text summary. The three strings start empty rather than null, and the size
 * starts at 0,0.
 */
package com.velnedor.hiTeach.meta;

import android.graphics.Point;

public class CommonInfo {
	private String activityName = "";
	private String lessonName = "";
	private String teacherName = "";
	/**
	 * Never replaced: the setter writes into this Point and the getter returns this same instance,
	 * so a caller that changes the returned Point changes this object.
	 */
	private Point recommendPictureSize = new Point();
	
	public String getActivityName() {
		return activityName;
	}
	
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	
	public String getLessonName() {
		return lessonName;
	}
	
	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
	
	public String getTeacherName() {
		return teacherName;
	}
	
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	
	public Point getRecommendPictureSize() {
		return recommendPictureSize;
	}
	
	/**
	 * For example, (640, 480) sets x = 640 and y = 480 on the existing Point.
	 */
	public void setRecommendPictureSize(int recommendPictureWidth,int recommendPictureHeight) {
		this.recommendPictureSize.x = recommendPictureWidth;
		this.recommendPictureSize.y = recommendPictureHeight;
	}
	
	/**
	 * With names A, L and T this gives "Activity = A Lesson = L Teacher = T RecommendSize = "
	 * followed by the Point's own text.
	 */
	public String toString() {
		StringBuffer tempString = new StringBuffer("Activity = ") ;
		tempString.append(activityName).append(" Lesson = ").append(lessonName);
		tempString.append(" Teacher = ").append(teacherName);
		tempString.append(" RecommendSize = ").append(recommendPictureSize.toString());
		return tempString.toString() ;
	}
}
