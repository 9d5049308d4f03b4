/*
 * Renders one message entity as a chat row, placing it in the incoming (left) or outgoing (right)
 * container of a single layout that holds both sides. Text that MediaManager recognises as media
 * becomes a thumbnail plus controls whose state follows the application's MediaManager: a progress
 * bar while a transfer is active, an error button when ready or failed, and otherwise action
 * buttons built from the entity's child entities. While a transfer is active the bubble is the
 * entry's progress listener, so onProgress drives the progressBar stored by the most recent
 * createProgressView; CancelDownloadListener reads that same field. Action buttons come back
 * through onClick, and thumbnails call openMedia.
 */
package fnb.listitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import za.co.selvevo.connect.session.FNBApp;
import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.DataEntity;
import za.co.selvevo.connect.itt.entity.Form;
import za.co.selvevo.connect.itt.entity.Template;
import za.co.selvevo.connect.itt.net.util.media.MediaCache;
import za.co.selvevo.connect.itt.net.util.media.MediaInfo;
import za.co.selvevo.connect.itt.net.util.media.MediaManager;
import za.co.selvevo.connect.itt.net.util.media.ProgressListener;

/**
 * <p>
 * Display a message in a WhatsApp-like style, with incoming messages on the left and outgoing
 * messages on the right.
 * </p>
 */
public class MessageBubble extends BaseItem implements View.OnClickListener, ProgressListener {
	private static final String className = MessageBubble.class.getSimpleName();
	private final String uiid;
	private final String options;
	private final Template.TemplateElement templateElement;
	private final boolean showCheckbox;
	/**
	 * Set only by createProgressView, so it holds the bar from the latest call (null until then);
	 * onProgress and CancelDownloadListener both read it.
	 */
	ProgressBar progressBar;

	/**
	 * @param entity the entity to represent. Not null.
	 */
	public MessageBubble(DataEntity entity, String uiid, String options,
			Template.TemplateElement templateElement, boolean showCheckbox) {
		super(entity);
		this.uiid = uiid;
		this.options = options;
		this.templateElement = templateElement;
		this.showCheckbox = showCheckbox;
	}

	/**
	 * Creates or reuses the view for this message.
	 */
	@Override
	public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView) {
		// Attempt to reuse the convertView, if possible.
		MessageViewHolder viewHolder;
		// Only a view whose tag is a MessageViewHolder is reused; a recycled view from another row
		// type is discarded and a fresh one is inflated.
		if (convertView != null && convertView.getTag() instanceof MessageViewHolder) {
			viewHolder = (MessageViewHolder) convertView.getTag();
		} else {
			// Inflated without attaching, so the caller decides where the row goes.
			convertView = inflater.inflate(R.layout.template_message_bubble_item, parent, false);
			viewHolder = new MessageViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		// applyBackground reads this value later, so each bind resets it.
		background = ListBackground.NONE;

		// Using a Template to determine the layout. If there is no Template, the convertView is only returned (it will be empty).
		if (templateElement != null) {
			// A missing direction field falls back to "left"; any value other than exactly "left",
			// e.g. "right" or "Left", puts the message on the outgoing side.
			boolean isLeft = "left".equals(entity.getFieldOrDefault(templateElement.getAttribute("direction"), "left"));
			// Only "true" in any letter case checks the box; an absent field or a value such as
			// "yes" gives false.
			boolean checked = Boolean.valueOf(entity.getField("checked") != null ? entity.getField("checked").toLowerCase() : "false");
			String text = entity.getField(templateElement.getAttribute("leftbottom"));
			// Undoes URL form encoding, e.g. "hi%20there+you" becomes "hi there you"; if decoding
			// throws (a null value or a malformed escape) the raw value is kept, and null then
			// becomes "".
			try {
				text = URLDecoder.decode(text, "utf-8");
			} catch (Throwable ignored) {}
			text = text == null ? "" : text.trim();
			final FNBApp app = (FNBApp) convertView.getContext().getApplicationContext();
			final Context ctx = convertView.getContext();
			final MediaManager mediaManager = app.mediaUploader;
			// Decides between the media layout (thumbnail, buttons, progress) and the plain text
			// layout for this row.
			final boolean isMedia = MediaManager.isKnownMedia(text);
			viewHolder.incomingCheck.setTag(R.string.ID, entity.id);
			viewHolder.outgoingCheck.setTag(R.string.ID, entity.id);

			if (isLeft) {
				// In Whatsapp, Incoming messages are displayed on the left and outgoing on the right.
				viewHolder.outgoingContainer.setVisibility(View.GONE);
				loadIcon(viewHolder.incomingStatus, entity.getField(templateElement.getAttribute("bubbleiconid")), -1);
				viewHolder.incomingContainer.setVisibility(View.VISIBLE);
				viewHolder.incomingTop.setText(entity.getField(templateElement.getAttribute("righttop")));

				//check for a media and content type
				View incomingMediaControls = convertView.findViewById(R.id.incoming_media_controls);
				final LinearLayout incomingReadyHolder = (LinearLayout) convertView.findViewById(R.id.incoming_media_buttons_holder);
				final FrameLayout incomingProgressHolder = (FrameLayout) convertView.findViewById(R.id.incoming_media_progress_holder);
				// The spinner is hidden on every bind, so a recycled row shows it only when an
				// active transfer or a newly started prefetch turns it on below.
				viewHolder.incomingContainer.findViewById(R.id.incoming_progress).setVisibility(View.INVISIBLE);

				if (isMedia) {
					viewHolder.incomingMessage.setVisibility(View.GONE);

					viewHolder.incomingThumbnail.setVisibility(View.VISIBLE);
					incomingMediaControls.setVisibility(View.VISIBLE);
					// Read-only view of the children, so the button loop cannot alter the entity.
					List<DataEntity> buttons = Collections.unmodifiableList(entity.children);
					MediaCache mediaCache = mediaManager.getCache(ctx);
					MediaInfo media = MediaManager.findMedia(text);

					// openMedia reads this tag to find the cache key and scheme of the clicked
					// thumbnail.
					viewHolder.incomingThumbnail.setTag(R.string.MESSAGE_MEDIA_INFO, media);
					viewHolder.incomingThumbnail.setOnClickListener(new MediaPreviewClickListener(this));
					// Only the first matching state applies, checked in this order: active
					// transfer, ready, failed, otherwise idle.
					if (mediaManager.isActive(media)) {
						// Re-attaching this bubble on each bind lets progress for a running entry
						// reach the bar created in the next lines, even when the row was rebuilt.
						mediaManager.getEntry(media).progressListener = this;
						// Each holder is emptied before views are added, so a recycled row never
						// keeps buttons or bars from an earlier bind.
						incomingReadyHolder.removeAllViewsInLayout();
						incomingReadyHolder.setVisibility(View.INVISIBLE);
						incomingProgressHolder.setVisibility(View.VISIBLE);
						incomingProgressHolder.removeAllViewsInLayout();
						incomingProgressHolder.addView(createProgressView(ctx, media));
						viewHolder.incomingContainer.findViewById(R.id.incoming_progress).setVisibility(View.VISIBLE);
					} else if (mediaManager.isReady(media)) {
						incomingProgressHolder.removeAllViewsInLayout();
						incomingProgressHolder.setVisibility(View.INVISIBLE);
						incomingReadyHolder.removeAllViewsInLayout();
						incomingReadyHolder.setVisibility(View.VISIBLE);
						// Shows the first "writeerror" child as a label-only button; nothing is
						// added if there is none.
						DataEntity writeError = findWriteErrorEntity();
						if (writeError != null) {
							incomingReadyHolder.addView(createButtonView(ctx, writeError));
						}
					} else if (mediaManager.isFailed(media)) {
						incomingProgressHolder.removeAllViewsInLayout();
						incomingProgressHolder.setVisibility(View.INVISIBLE);
						incomingReadyHolder.removeAllViewsInLayout();
						incomingReadyHolder.setVisibility(View.VISIBLE);
						// Shows the first "downloaderror" child as a label-only button; nothing is
						// added if there is none.
						DataEntity serverError = findDownloadErrorEntity();
						if (serverError != null) {
							incomingReadyHolder.addView(createButtonView(ctx, serverError));
						}
					} else {
						incomingProgressHolder.removeAllViewsInLayout();
						incomingProgressHolder.setVisibility(View.INVISIBLE);
						incomingReadyHolder.setVisibility(View.VISIBLE);
						incomingReadyHolder.removeAllViewsInLayout();
						// Only children of type "button" are used, and the isdownloaded flag picks
						// the set: with children View(isdownloaded=true) and Download(no flag), a
						// cached file shows View only and an uncached file shows Download only.
						for (DataEntity n : buttons) {
							if ("button".equals(n.type)) {
								boolean isDownloadButton = Boolean.parseBoolean(n.getFieldOrDefault("isdownloaded", "false"));
								if (mediaManager.isFileCached(media.key)) {
									if (isDownloadButton) {
										incomingReadyHolder.addView(createMediaButton(ctx, n, media));
									}
								} else if (!isDownloadButton) {
									incomingReadyHolder.addView(createMediaButton(ctx, n, media));
								}
							}
						}
					}
					// A cached thumbnail wins; otherwise a placeholder is chosen by scheme, and
					// for video without a thumbnail a prefetch is started once (guarded by
					// isPrefetching) with the spinner shown. Other schemes leave the image
					// unchanged.
					Bitmap bitmap = mediaCache.getThumbnail(media);
					if (bitmap != null) {
						viewHolder.incomingThumbnail.setImageBitmap(bitmap);
					} else {
						if ("image".equals(media.scheme)) {
							viewHolder.incomingThumbnail.setImageResource(R.drawable.wa_image_icon);
						} else if ("video".equals(media.scheme)) {
							viewHolder.incomingThumbnail.setImageResource(R.drawable.wa_video_icon);
							if (!mediaManager.isPrefetching(media)) {
								mediaManager.startPrefetch(ctx, media);
								viewHolder.incomingContainer.findViewById(R.id.incoming_progress).setVisibility(View.VISIBLE);
							}
						}
					}
					// Automatic download runs only when no child carries a "type" field of
					// "DOWNLOAD", the media has not failed and startDownload returns true; the
					// failed check stops failed media from restarting on each bind. On success the
					// row switches to the progress bar as in the active branch.
					if (hasNoDownloads() && !mediaManager.isFailed(media)
							&& mediaManager.startDownload(ctx, media)) {
						mediaManager.getEntry(media).progressListener = this;
						incomingReadyHolder.removeAllViewsInLayout();
						incomingReadyHolder.setVisibility(View.INVISIBLE);
						incomingProgressHolder.setVisibility(View.VISIBLE);
						incomingProgressHolder.removeAllViewsInLayout();
						incomingProgressHolder.addView(createProgressView(ctx, media));
					}
				} else {
					// Text message: media controls hidden and the thumbnail bitmap cleared so a
					// recycled row shows no leftover image.
					incomingMediaControls.setVisibility(View.GONE);
					viewHolder.incomingMessage.setVisibility(View.VISIBLE);
					viewHolder.incomingThumbnail.setImageBitmap(null);
					viewHolder.incomingThumbnail.setVisibility(View.GONE);
					viewHolder.incomingContainer.findViewById(R.id.incoming_progress).setVisibility(View.GONE);
					viewHolder.incomingMessage.setText(text);
				}
				
				// Selection mode hides the media controls even for media messages and replaces the
				// user icon with the checkbox.
				if (showCheckbox) {
					incomingMediaControls.setVisibility(View.GONE);

					// Show checkbox, hide incoming user icon
					viewHolder.incomingCheck.setVisibility(View.VISIBLE);
					viewHolder.incomingCheck.setChecked(checked);
					viewHolder.incomingIcon.setVisibility(View.GONE);
				} else {
					// Show direction icon & user icon, hide checkbox
					loadIcon(viewHolder.incomingIcon, entity.getField(templateElement.getAttribute("iconid")));
					// Here the unused checkbox is INVISIBLE and keeps its space, unlike the
					// outgoing side, which uses GONE.
					viewHolder.incomingCheck.setVisibility(View.INVISIBLE);
					viewHolder.incomingIcon.setVisibility(View.VISIBLE);
				}
			} /* End: isLeft */

			else {
				// Mirrors the incoming branch with the outgoing views and ids; the thumbnail
				// listener differs in class but also calls openMedia.
				viewHolder.incomingContainer.setVisibility(View.GONE);
				loadIcon(viewHolder.outgoingStatus, entity.getField(templateElement.getAttribute("bubbleiconid")), -1);
				viewHolder.outgoingContainer.setVisibility(View.VISIBLE);
				viewHolder.outgoingTop.setText(entity.getField(templateElement.getAttribute("righttop")));
				viewHolder.outgoingContainer.findViewById(R.id.outgoing_progress).setVisibility(View.INVISIBLE);

				// check for a media and content type
				View outgoingMediaControls = convertView.findViewById(R.id.outgoing_media_controls);
				final LinearLayout outgoingButtonGroup = (LinearLayout) convertView.findViewById(R.id.outgoing_media_buttons_holder);
				final FrameLayout outgoingProgressGroup = (FrameLayout)convertView.findViewById(R.id.outgoing_media_progress_holder);

				if (isMedia) {
					viewHolder.outgoingMessage.setVisibility(View.GONE);

					viewHolder.outgoingThumbnail.setVisibility(View.VISIBLE);
					outgoingMediaControls.setVisibility(View.VISIBLE);
					List<DataEntity> buttons =  Collections.unmodifiableList(entity.children);
					MediaCache mediaCache = mediaManager.getCache(ctx);
					MediaInfo media = MediaManager.findMedia(text);

					viewHolder.outgoingThumbnail.setTag(R.string.MESSAGE_MEDIA_INFO, media);
					viewHolder.outgoingThumbnail.setOnClickListener(new MediaOutgoingClickListener(this));
					// Same state order as the incoming side: active, ready, failed, otherwise
					// idle.
					if (mediaManager.isActive(media)) {
						mediaManager.getEntry(media).progressListener = this;
						outgoingButtonGroup.removeAllViewsInLayout();
						outgoingButtonGroup.setVisibility(View.INVISIBLE);
						outgoingProgressGroup.setVisibility(View.VISIBLE);
						outgoingProgressGroup.removeAllViewsInLayout();
						outgoingProgressGroup.addView(createProgressView(ctx, media));
						viewHolder.outgoingContainer.findViewById(R.id.outgoing_progress).setVisibility(View.VISIBLE);
					} else if (mediaManager.isReady(media)) {
						outgoingProgressGroup.removeAllViewsInLayout();
						outgoingProgressGroup.setVisibility(View.INVISIBLE);
						outgoingButtonGroup.removeAllViewsInLayout();
						outgoingButtonGroup.setVisibility(View.VISIBLE);
						DataEntity writeError = findWriteErrorEntity();
						if (writeError != null) {
							outgoingButtonGroup.addView(createButtonView(ctx, writeError));
						}
					} else if (mediaManager.isFailed(media)) {
						outgoingProgressGroup.removeAllViewsInLayout();
						outgoingProgressGroup.setVisibility(View.INVISIBLE);
						outgoingButtonGroup.removeAllViewsInLayout();
						outgoingButtonGroup.setVisibility(View.VISIBLE);
						DataEntity serverError = findDownloadErrorEntity();
						if (serverError != null) {
							outgoingButtonGroup.addView(createButtonView(ctx, serverError));
						}
					} else {
						outgoingProgressGroup.removeAllViewsInLayout();
						outgoingProgressGroup.setVisibility(View.INVISIBLE);
						outgoingButtonGroup.setVisibility(View.VISIBLE);
						outgoingButtonGroup.removeAllViewsInLayout();
						// Same isdownloaded selection as the incoming side: cached files show only
						// flagged buttons, uncached files only unflagged ones.
						for (DataEntity n : buttons) {
							if ("button".equals(n.type)) {
								boolean isDownloadButton = Boolean.parseBoolean(n.getFieldOrDefault("isdownloaded", "false"));
								if (mediaManager.isFileCached(media.key)) {
									if (isDownloadButton) {
										outgoingButtonGroup.addView(createMediaButton(ctx, n, media));
									}
								} else {
									if (!isDownloadButton) {
										outgoingButtonGroup.addView(createMediaButton(ctx, n, media));
									}
								}
							}
						}
					}
					Bitmap bitmap = mediaCache.getThumbnail(media);
					if (bitmap != null) {
						viewHolder.outgoingThumbnail.setImageBitmap(bitmap);
					} else {
						if ("image".equals(media.scheme)) {
							viewHolder.outgoingThumbnail.setImageResource(R.drawable.wa_image_icon);
						} else if ("video".equals(media.scheme)) {
							viewHolder.outgoingThumbnail.setImageResource(R.drawable.wa_video_icon);
							if (!mediaManager.isPrefetching(media)) {
								mediaManager.startPrefetch(ctx, media);
								viewHolder.outgoingContainer.findViewById(R.id.outgoing_progress).setVisibility(View.VISIBLE);
							}						}
					}
					// Same automatic download rule as the incoming side, swapping the button group
					// for the progress bar on success.
					if (hasNoDownloads() && !mediaManager.isFailed(media)
							&& mediaManager.startDownload(ctx, media)) {
						mediaManager.getEntry(media).progressListener = this;
						outgoingButtonGroup.removeAllViewsInLayout();
						outgoingButtonGroup.setVisibility(View.INVISIBLE);
						outgoingProgressGroup.setVisibility(View.VISIBLE);
						outgoingProgressGroup.removeAllViewsInLayout();
						outgoingProgressGroup.addView(createProgressView(ctx, media));
					}
				} else {
					outgoingMediaControls.setVisibility(View.GONE);
					viewHolder.outgoingMessage.setVisibility(View.VISIBLE);
					viewHolder.outgoingThumbnail.setImageBitmap(null);
					viewHolder.outgoingThumbnail.setVisibility(View.GONE);
					viewHolder.outgoingContainer.findViewById(R.id.outgoing_progress).setVisibility(View.GONE);
					viewHolder.outgoingMessage.setText(text);
				}
				
				// Selection mode hides media controls and swaps the user icon for the checkbox.
				if (showCheckbox) {
					outgoingMediaControls.setVisibility(View.GONE);
					// Show checkbox, hide outgoing user icon
					viewHolder.outgoingCheck.setVisibility(View.VISIBLE);
					viewHolder.outgoingCheck.setChecked(checked);
					viewHolder.outgoingIcon.setVisibility(View.GONE);
				} else {
					loadIcon(viewHolder.outgoingIcon, entity.getField(templateElement.getAttribute("iconid")));
					viewHolder.outgoingCheck.setVisibility(View.GONE);
					viewHolder.outgoingIcon.setVisibility(View.VISIBLE);
				}
			} /* End: isLeft else*/

			// For the convertView as whole
			viewHolder.listItem.setTag(R.string.UIID, uiid);
			// The list item carries the row's uiid, options and entity id as tags.
			viewHolder.listItem.setTag(R.string.OPTIONS, options);
			viewHolder.listItem.setTag(R.string.ID, entity.id);

			// Icons
			viewHolder.incomingIcon.setTag(R.string.ID, entity.id);
			// Both icons are tagged whichever side is visible; the UIID tag comes from the
			// template's iconaction field rather than the row's uiid.
			viewHolder.incomingIcon.setTag(R.string.ICON, "icon");
			viewHolder.incomingIcon.setTag(R.string.UIID, entity.getField(templateElement.getAttribute("iconaction")));

			viewHolder.outgoingIcon.setTag(R.string.ID, entity.id);
			viewHolder.outgoingIcon.setTag(R.string.ICON, "icon");
			viewHolder.outgoingIcon.setTag(R.string.UIID, entity.getField(templateElement.getAttribute("iconaction")));

			// Fields used for Checkboxes
			viewHolder.incomingCheck.setTag(R.string.ENTITY, entity);
			viewHolder.outgoingCheck.setTag(R.string.ENTITY, entity);

		} /* End: templateElement != null */


		// Set even without a template element, so an empty row still carries its uiid, id and
		// parent.
		convertView.setTag(R.string.UIID, this.uiid);
		convertView.setTag(R.string.ID, this.entity.id);
		convertView.setTag(R.string.PARENT, this.entity.parent);

		return convertView;
	} /* End: public final View getView(LayoutInflater inflater, ViewGroup parent, View convertView) */
	
	/**
	 * Label-only button: no click listener or tags, so error buttons never reach onClick. A
	 * missing text field gives an empty label.
	 */
	private static View createButtonView(final Context ctx, final DataEntity n) {
		View buttonView = LayoutInflater.from(ctx).inflate(R.layout.message_button, null);
		Button button = (Button) buttonView.findViewById(R.id.message_button);
		String buttonText = n.getFieldOrDefault("text", "");
		button.setText(buttonText);
		return buttonView;
	}

	/**
	 * Wired to this bubble's onClick, which reads back the ENTITY and MESSAGE_MEDIA_INFO tags set
	 * here.
	 */
	private View createMediaButton(final Context ctx, final DataEntity n, final MediaInfo media) {
		View buttonView = LayoutInflater.from(ctx).inflate(R.layout.message_button, null);
		Button button = (Button) buttonView.findViewById(R.id.message_button);
		button.setOnClickListener(this);
		String buttonText = n.getFieldOrDefault("text", "");
		button.setText(buttonText);
		button.setTag(R.string.ENTITY, n);
		button.setTag(R.string.MESSAGE_MEDIA_INFO, media);
		return buttonView;
	}

	/**
	 * Overwrites progressBar, so only the bar made last gets onProgress updates; the cancel
	 * button's listener finds the media key through this bar's tag.
	 */
	private View createProgressView(final Context ctx, final MediaInfo media) {
		View progressView = LayoutInflater.from(ctx).inflate(R.layout.message_progress_bar, null);
		progressBar = (ProgressBar) progressView.findViewById(R.id.message_progress_bar_new);
		progressBar.setTag(R.string.MESSAGE_MEDIA_INFO, media);
		View cancelButton = progressView.findViewById(R.id.message_progress_cancel);
		cancelButton.setOnClickListener(new CancelDownloadListener(this));
		return progressView;
	}

	/**
	 * Returns the first child whose type is "writeerror", or null when none matches or there are
	 * no children.
	 */
	private DataEntity findWriteErrorEntity() {
		DataEntity writeErrorEntity = null;
		List<DataEntity> buttons = Collections.unmodifiableList(entity.children);
		for (DataEntity b : buttons) {
			if ("writeerror".equals(b.type)) {
				writeErrorEntity = b;
				break;
			}
		}
		return writeErrorEntity;
	}

	/**
	 * Returns the first child whose type is "downloaderror", or null when none matches or there
	 * are no children.
	 */
	private DataEntity findDownloadErrorEntity() {
		DataEntity downloadErrorEntity = null;
		List<DataEntity> buttons = Collections.unmodifiableList(entity.children);
		for (DataEntity b : buttons) {
			if ("downloaderror".equals(b.type)) {
				downloadErrorEntity = b;
				break;
			}
		}
		return downloadErrorEntity;
	}
	
	/**
	 * Check if the entity has no downloads.
	 *
	 * @return true if there are no downloads, otherwise false
	 */
	private boolean hasNoDownloads() {
		// Checks the "type" field of each child, not the type member used by the button loop; with
		// no children it stays true.
		boolean hasNoDownloads = true;
		List<DataEntity> entities = Collections.unmodifiableList(entity.children);
		for (DataEntity n : entities) {
			if ("DOWNLOAD".equals(n.getField("type"))) {
				hasNoDownloads = false;
			}
		}
		return hasNoDownloads;
	}
	
	/**
	 * Launches the action to open the cached media with the default application. Nothing happens
	 * if the cached file is missing or empty, or if the operation fails.
	 *
	 * @param view the view to get the context from. Not null.
	 */
	static void openMedia(final View view) {
		Context ctx = view.getContext();
		MediaManager mediaManager = ((FNBApp) ctx.getApplicationContext()).mediaUploader;
		// Any exception, such as a missing media tag or no activity able to handle the intent, is
		// swallowed and nothing opens.
		try {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			MediaCache mediaCache = mediaManager.getCache(view.getContext());
			MediaInfo media = (MediaInfo) view.getTag(R.string.MESSAGE_MEDIA_INFO);
			File cacheFile = mediaCache.getCacheFile(media.key);
			Uri uri = Uri.parse("content://" +
					ctx.getString(R.string.content_provider_authority) + "/" + media.key);
			// Images get a wildcard image type and videos "video/mp4"; any other scheme leaves the
			// intent without data or type.
			if ("image".equals(media.scheme)) {
				i.setDataAndType(uri, "image/*");
			} else if ("video".equals(media.scheme)) {
				i.setDataAndType(uri, "video/mp4");
			}
			// Launches only if the cached file exists and has at least one byte.
			if (cacheFile.exists() && cacheFile.length() > 0) {
				ctx.startActivity(i);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * To implement the selectable interface.
	 */
	@Override public final boolean isSelectable() {
		return true;
	}

	/**
	 * To implement the progress listener interface.
	 * Updates the progress on the progress bar.
	 *
	 * @param progress the progress to show
	 */
	@Override
	public final void onProgress(int progress) {
		// No bar exists until createProgressView has run at least once.
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * <p>
	 * Handles a click on a button inside the message bubble which has an entity as it's tag.
	 * </p>
	 * <p>
	 * Decodes the action and performs either a view, download or submit operation.
	 * </p>
	 *
	 * @param v the view which is assumed to be a button.
	 */
	@Override
	public void onClick(View v) {
		// Views without an ENTITY tag are ignored; only media buttons from createMediaButton carry
		// one.
		DataEntity n = (DataEntity) v.getTag(R.string.ENTITY);
		if (n != null) {
			Context ctx = v.getContext();
			FNBApp app = (FNBApp) ctx.getApplicationContext();
			final MediaManager mediaManager = app.mediaUploader;
			// Any type other than VIEW, DOWNLOAD or SUBMIT does nothing.
			String type = n.getField("type");
			if ("VIEW".equals(type)) {
				// Works because createMediaButton tagged this button with the media info that
				// openMedia reads.
				openMedia(v);
			} else if ("DOWNLOAD".equals(type)) {
				MediaInfo media = (MediaInfo) v.getTag(R.string.MESSAGE_MEDIA_INFO);
				// The result of startDownload is ignored, and this path does not register the
				// bubble as progress listener.
				mediaManager.startDownload(ctx, media);
			} else if ("SUBMIT".equals(type)) {
				String buttonId = n.getField("uiid");
				String formId = entity.id;
				// Sends the button's uiid field with this bubble's entity id as the form id and no
				// forms.
				app.cache.requestTemplate(buttonId, formId, new Form[0]);
			}
		}
	}

	@Override
	public final void applyBackground(View view) {
		// Uses the background chosen in getView, which for this item is ListBackground.NONE.
		LinearLayout bubbleList = (LinearLayout) view.findViewById(R.id.listitem);
		bubbleList.setBackgroundResource(background.backgroundRes);
	}
}
