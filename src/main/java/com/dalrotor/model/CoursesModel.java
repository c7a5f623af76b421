/*
 * Holds the data of one content entry as plain fields, each set through its setter and read back,
 * where it has one, through its getter. The constructor makes one title TextView and one
 * description TextView from the given context. These live as long as the model, and
 * getCourseTitleTv and getCourseDescriptionTv hand out those same views. There is no checking or
 * parsing: every value is stored exactly as given.
 */
package com.dalrotor.model;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One entry of a content section: a news item, place, service, event, YouTube post or issue. Its
 * title and description TextViews are made from the context it is given.
 */
public class CoursesModel {

	/**
	 * Text as given, compared or parsed nowhere in this class.
	 */
	private String courseId;
	private String title;
	private String subtitle;
	private String description;
	private String smallDescription;
	/**
	 * An image URL stored as given; nothing here builds or checks it.
	 */
	private String courseImgUrl;
	private String fileName;
	/**
	 * Kept apart from fileName, so one entry can name both a full file and a sample file.
	 */
	private String sampleFileName;
	/**
	 * Kept as text, so any currency or formatting passes through unchanged.
	 */
	private String price;
	private String sku;
	/**
	 * Dates stay strings; nothing here parses or orders them.
	 */
	private String dateStart;
	private String publishDate;
	private String type;
	private String link;
	private String url;
	private String address;
	private String phone;
	private String fax;
	private String email;
	private String schedule;
	private String opening;
	private String close;
	/**
	 * The tab fields are plain strings, stored as given.
	 */
	private String tabInfo;
	private String tabDetails;
	private String tabImages;
	private String tabNearbyImages;
	private String tabContacts;
	/**
	 * These lists stay null until their setter runs. The setters keep the caller's list itself, so
	 * later changes to that list show through the model.
	 */
	private ArrayList<String> imagesArray;
	private ArrayList<String> nearbyImagesArray;
	private ArrayList<String> nearbyImagesTitleArray;
	private ArrayList<String> nearbyImagesOwnerArray;
	private ArrayList<String> productTypeArray;
	/**
	 * Defaults to false. It changes only through setDownloading; nothing here resets it when a
	 * download ends.
	 */
	private boolean downloading;
	/**
	 * Each model owns its own pair of views, tied to the context passed to the constructor.
	 */
	private TextView courseTitleTv;
	private TextView courseDescriptionTv;

	/**
	 * The context is used only to create the two TextViews; it is not stored.
	 */
	public CoursesModel(Context context) {
		courseTitleTv = new TextView(context);
		courseDescriptionTv = new TextView(context);
	}

	/**
	 * Returns the same view on every call, not a new one.
	 */
	public TextView getCourseTitleTv() {
		return courseTitleTv;
	}

	public TextView getCourseDescriptionTv() {
		return courseDescriptionTv;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSmallDescription() {
		return smallDescription;
	}

	public void setSmallDescription(String smallDescription) {
		this.smallDescription = smallDescription;
	}

	public String getCourseImgUrl() {
		return courseImgUrl;
	}

	public void setCourseImgUrl(String courseImgUrl) {
		this.courseImgUrl = courseImgUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSampleFileName() {
		return sampleFileName;
	}

	public void setSampleFileName(String sampleFileName) {
		this.sampleFileName = sampleFileName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public void setOpening(String opening) {
		this.opening = opening;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public void setTabInfo(String tabInfo) {
		this.tabInfo = tabInfo;
	}

	public void setTabDetails(String tabDetails) {
		this.tabDetails = tabDetails;
	}

	public void setTabImages(String tabImages) {
		this.tabImages = tabImages;
	}

	public void setTabNearbyImages(String tabNearbyImages) {
		this.tabNearbyImages = tabNearbyImages;
	}

	public void setTabContacts(String tabContacts) {
		this.tabContacts = tabContacts;
	}

	public ArrayList<String> getImagesArray() {
		return imagesArray;
	}

	/**
	 * Stores the reference, not a copy; passing null clears the images.
	 */
	public void setImagesArray(ArrayList<String> imagesArray) {
		this.imagesArray = imagesArray;
	}

	public void setNearbyImagesArray(ArrayList<String> nearbyImagesArray) {
		this.nearbyImagesArray = nearbyImagesArray;
	}

	public void setNearbyImagesTitleArray(ArrayList<String> nearbyImagesTitleArray) {
		this.nearbyImagesTitleArray = nearbyImagesTitleArray;
	}

	public void setNearbyImagesOwnerArray(ArrayList<String> nearbyImagesOwnerArray) {
		this.nearbyImagesOwnerArray = nearbyImagesOwnerArray;
	}

	public void setProductTypeArray(ArrayList<String> productTypeArray) {
		this.productTypeArray = productTypeArray;
	}
}
