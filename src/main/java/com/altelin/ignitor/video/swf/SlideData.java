package com.altelin.ignitor.video.swf;

/**
 * One slide of a lecture's slidedata.xml: its lecture and id, its file (a .swf or an image,
 * beside the video), the seconds of the video it is shown from and to, and its title.
 */
public class SlideData {

	private String lecture_id;
	private String slide_id;
	private String slide_file_name;
	private int slide_in_time;
	private int slide_out_time;
	private String slide_title;

	public void setLecture_id(String lecture_id) {
		this.lecture_id = lecture_id;
	}

	public void setSlide_id(String slide_id) {
		this.slide_id = slide_id;
	}

	public String getSlide_file_name() {
		return slide_file_name;
	}

	public void setSlide_file_name(String slide_file_name) {
		this.slide_file_name = slide_file_name;
	}

	public int getSlide_in_time() {
		return slide_in_time;
	}

	public void setSlide_in_time(int slide_in_time) {
		this.slide_in_time = slide_in_time;
	}

	public int getSlide_out_time() {
		return slide_out_time;
	}

	public void setSlide_out_time(int slide_out_time) {
		this.slide_out_time = slide_out_time;
	}

	public void setSlide_title(String slide_title) {
		this.slide_title = slide_title;
	}
}
