/*
 * Renders an HTML fragment into a LinearLayout, one child view per segment the fragment is split
 * into. The constructors set up the image loader and display options, then call createLayout,
 * which fills the layout found by the given id. Text segments become TextViews and image segments
 * become centered ImageViews loaded through GetImgageUtil. processCont and the inner tag handler
 * share parallel colour lists and a running index: processCont must fill the lists first, and each
 * closing span the handler sees uses the next entry.
 */
package com.bribetia.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Each instance renders its content once, during construction.
 */
public class ContUtil {
	/**
	 * AQuery bound to the Activity; used to find the target layout and passed to the image loader.
	 */
	private AQuery aq;
	
	/**
	 * Foreground colours, one "#rrggbb" string per span found by processCont, index-aligned with
	 * the three background lists.
	 */
	private List<String> colors;
	private List<Integer> bgcolors2;
	private List<Integer> bgcolors3;
	/**
	 * Loads images into the ImageViews that createLayout creates.
	 */
	private GetImgageUtil getImage;
	/**
	 * Index of the next colour entry; the tag handler advances it once per closing span, so it
	 * must stay in step with processCont's lists.
	 */
	private int num = 0;
	/**
	 * Text size for created TextViews; the second constructor leaves the default of 15.
	 */
	private int size = 15;
	/**
	 * Constructor that sets an explicit text size; images are then sized to the screen width minus
	 * 20 because isImg stays false.
	 */
	@SuppressWarnings("static-access")
	public ContUtil(Activity act, String content, int rid, int size, boolean istext) {
		aq = new AQuery(act);
		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, act);
		this.size = size;
		this.istext = istext;
		createLayout(act, content, rid);
	}
	
	/**
	 * When true, images take the full screen width; otherwise they are 20 pixels narrower.
	 */
	private boolean isImg = false;
	/**
	 * Text segments are built in every case but added to the layout only when this is true.
	 */
	boolean istext = false;
	/**
	 * Constructor that chooses the image width mode and keeps the default text size.
	 */
	public ContUtil(Activity act, String content, int rid,boolean isImg, boolean istext) {
		aq = new AQuery(act);
		colors = new ArrayList<String>();
		bgcolors1 = new ArrayList<Integer>();
		bgcolors2 = new ArrayList<Integer>();
		bgcolors3 = new ArrayList<Integer>();
		getImage = new GetImgageUtil(aq, act);
		this.isImg = isImg;
		this.istext = istext;
		createLayout(act, content, rid);
	}
	
	/**
	 * Red channel of each span's background; bgcolors2 and bgcolors3 hold green and blue at the
	 * same index.
	 */
	private List<Integer> bgcolors1;
	// 获取原始文本数据并截取颜色值
	public void processCont(String cont){
		// Every piece after the first begins just after a "<span", so the loop reads parts[i+1]
		// and adds exactly one entry per span.
		String parts[] = cont.split("<span");
		for (int i = 0; i < parts.length-1; i++) {
			// The check is "> 0", so a match at the very start of the piece is not taken as a
			// colour.
			if(parts[i+1].indexOf("\"color:") > 0){
				int len = parts[i+1].indexOf("\"color:");
				// Takes the 7 characters after the 7-character marker "color:; for
				// style="color:#ff0000;" this yields "#ff0000".
				colors.add(parts[i+1].substring(len+7, len+14));
				// A span with a text colour gets the default background 238, 243, 250.
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			}else if(parts[i+1].indexOf("rgb(") == -1){
				colors.add("#000000");
				bgcolors1.add(238);
				bgcolors2.add(243);
				bgcolors3.add(250);
			}else{
				colors.add("#000000");
				String cx = parts[i+1];
				// Keeps only what follows "rgb(", so the text up to the next ")" is the three
				// channel values.
				String co = cx.substring(cx.indexOf("rgb(")+4);

				// For "rgb(255, 0, 0)" this gives ["255", " 0", " 0"]; substring(1) below drops
				// the space after each comma, so the values must be written as ", " between them.
				String cs[] = co.substring(0, co.indexOf(")")).split(",");
				bgcolors1.add(Integer.parseInt(cs[0]));
				bgcolors2.add(Integer.parseInt(cs[1].substring(1)));
				bgcolors3.add(Integer.parseInt(cs[2].substring(1)));
			}
		}
	}
	
	/**
	 * Each segment is handled in its own try block, so a segment that fails is logged and the
	 * remaining segments are still rendered.
	 */
	private void createLayout(Activity act,String cont, int rid){
		Log.d("data", "原:" + cont);
		// Image URLs are normalised before the HTML is split, so that split works on the rewritten
		// markup.
		cont = CommHelper.parseImgUrl(cont, "");
		// Splits the fragment into segments, each holding plain HTML text or a single image tag.
		String aryCont[] = CommHelper.decodeHtml(cont);
		// rid must name a LinearLayout inside the Activity; every created view is appended to it
		// in segment order.
		LinearLayout llCont = (LinearLayout)aq.id(rid).getView();
		for (String v : aryCont) {
			TextView tv;
			try {
				// A segment with no "<img " is rendered as text; the else branch below handles
				// segments that do contain one.
				if (v.indexOf("<img ") == -1) {
					tv = new TextView(act);
					// Parsed with the default Html tag handling, so the span colours from
					// processCont are not applied here.
					tv.setText(Html.fromHtml(v), TextView.BufferType.SPANNABLE);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(size);
					// When istext is false the TextView is built but never attached, so only
					// images appear.
					if(istext){
						llCont.addView(tv);
					}
				}else if (v.indexOf("<img ") > -1) {
					// A wrapper with centered gravity keeps narrower images centered horizontally.
					LinearLayout llIv = new LinearLayout(act);
					llIv.setGravity(Gravity.CENTER);
					ImageView iv = new ImageView(act);
					iv.setAdjustViewBounds(true);
					String img = CommHelper.transImgfile(v);
					int index = img.lastIndexOf(".");
					String desc = img.substring(index, img.length());
					int width;
					// The width passed to the loader is the display width in pixels, minus 20
					// unless isImg is set.
					if(isImg){
						width = act.getWindowManager().getDefaultDisplay().getWidth();
					}else{
						width = act.getWindowManager().getDefaultDisplay().getWidth()-20;
					}
					// The loader receives the target width and mode and returns the view to place
					// inside the wrapper.
					llIv.addView(getImage.getImage(img, iv, width,isImg));
					llCont.addView(llIv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Tag handler for Html.fromHtml that turns each span into coloured text, taking colours from
	 * the lists filled by processCont.
	 */
	public class MyHtmlTagHandler implements Html.TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			// Only span tags are acted on; every other tag passes through untouched.
			if (tag.equalsIgnoreCase("span")) {
				processStrike(opening, output);
			}

		}

		/**
		 * A span opening leaves a zero-length marker at the current end of the text; the matching
		 * close finds that marker and colours the text written in between.
		 */
		private void processStrike(boolean opening, Editable output) {
			int len = output.length();
			// SPAN_MARK_MARK keeps the marker at its start position while text is appended after
			// it.
			if (opening) {
				output.setSpan(new StrikethroughSpan(), len, len,
						Spannable.SPAN_MARK_MARK);
			} else {
				// Nested spans work because the most recent open marker is matched first.
				Object obj = getLast(output, StrikethroughSpan.class);
				int where = output.getSpanStart(obj);

				output.removeSpan(obj);

				// An empty span gets no colour, but num still advances below so later spans keep
				// their list index.
				if (where != len) {
					output.setSpan(new ForegroundColorSpan(Color.parseColor(colors.get(num))), where,
							len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Background uses alpha 100 of 255, so the colour shows partly transparent
					// behind the text.
					output.setSpan(new BackgroundColorSpan(Color.argb(100, 
							bgcolors1.get(num), bgcolors2.get(num), bgcolors3.get(num))), where, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Moves to the next colour entry; each closing span uses one entry.
				num++;
			}
		}

		/**
		 * Returns the most recently added span of the given kind that still has the mark flag, or
		 * null when none is found.
		 */
		@SuppressWarnings("rawtypes")
		private Object getLast(Editable text, Class kind) {
			/*
			 * This knows that the last returned object from getSpans() will be
			 * the most recently added.
			 */
			Object[] objs = text.getSpans(0, text.length(), kind);
			// No spans of this kind at all, so there is no open marker to match.
			if (objs.length == 0) {
				return null;
			} else {
				// Walks backwards so that the newest marker is found first.
				for (int i = objs.length; i > 0; i--) {
					if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
						return objs[i - 1];
					}
				}
				return null;
			}
		}
	}
}
