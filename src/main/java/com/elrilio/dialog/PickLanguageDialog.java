/*
 * Shows a language picker: the languages passed in, plus each string-<code>.xml file in the
 * RenResources extra directory, are listed as installed, and the one matching the app's current
 * locale is preselected. A second group shows a loading row while a remote language list is
 * fetched, and a retry row if that fails. Choosing a language opens the inner TranslateDialog,
 * which builds resources for that language and for English, finds the app's string and array
 * resources by reflection, and lists each text. Tapping a text opens EditDialog, which shows the
 * text, its current edit and downloaded suggestions. On dismiss, the edit is stored in the shared
 * ResItem and shown on the row.
 */
package com.elrilio.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrilio.BaseCollection;
import com.elrilio.Color;
import com.elrilio.Converter;
import com.elrilio.Environment;
import com.elrilio.R;
import com.elrilio.RunTask;
import com.elrilio.Size;
import com.elrilio.StringHelper;
import com.elrilio.app.RenResources;
import com.elrilio.app.RenResources.LanguageInfo;
import com.elrilio.events.CallbackEventHandler;
import com.elrilio.io.File;
import com.elrilio.menu.ActionItem;
import com.elrilio.menu.BaseListItemView;
import com.elrilio.menu.GroupActionItem;
import com.elrilio.menu.Item;
import com.elrilio.menu.ListItemView;
import com.elrilio.menu.ProductItem;
import com.elrilio.widget.ViewHelper;
import com.elrilio.xml.XmlDocument;
import com.elrilio.xml.XmlElement;

import java.lang.reflect.Field;
import java.util.Locale;

public class PickLanguageDialog extends BaseDialog
{
	/**
	 * Kept as an Activity, not a Context, because TranslateDialog needs createConfigurationContext
	 * and the class loader from it.
	 */
	Activity mActivity;
	
	/**
	 * The constructor runs init at once, so the installed list is built and the remote download
	 * starts before the dialog is shown.
	 */
	public PickLanguageDialog(Activity activity, LanguageInfo...attachLocal)
	{
		super(activity, FULL_GREEN_TITLE_BAR , R.layout.pick_language);
		
		mActivity = activity;
		// Attached languages go in before loadInstalled runs, so isInstalled skips scanned
		// files equal to them.
		mInstallLocals.add(attachLocal);
		init();
	}
	
	
	/**
	 * Returns null when nothing is selected, which includes the moment after the selected item is
	 * tapped a second time.
	 */
	public LanguageInfo getSelectedLanguage()
	{
		if(mSelectedProduct != null && mSelectedProduct.getTag() != null)
		{
			return (LanguageInfo)mSelectedProduct.getTag();
		}
		return null;
	}

	
	/**
	 * Linear scan using LanguageInfo.equals, so whatever that method compares decides which
	 * scanned files count as duplicates.
	 */
	public boolean isInstalled(LanguageInfo l)
	{
		for(LanguageInfo il : mInstallLocals)
		{
			if(il.equals(l))
				return true;
		}
		return false;
	}
	
	ListItemView mListItemView;
	GroupActionItem mUpdateGroup;
	GroupActionItem mInstalledGroup;
	/**
	 * Set by loadInstalled when an item matches the current locale, and afterwards by the
	 * installed-item click listener.
	 */
	ProductItem mSelectedProduct;

	BaseCollection<LanguageInfo> mInstallLocals = new BaseCollection<LanguageInfo>();
	
	/**
	 * Order matters: the installed group is added before the update group, so it appears first.
	 * downloadLanguageInfo also clears mUpdateGroup, so that group must exist before the call.
	 */
	void init()
	{
		this.setTitle(R.string.LANGUAGE);
		this.setMinimumHeight(Environment.getScreenSize(getContext()).Height);
		
		findViewById(R.id.tvSubTitle).setVisibility(View.GONE);
		
		mListItemView = (ListItemView)findViewById(android.R.id.content);
		mListItemView.setTheme(BaseListItemView.THEME_BLOCK_CONTENT);
		
		loadInstalled();
		
		mUpdateGroup = new GroupActionItem(getContext()).setText(R.string.UPDATE).setDefaultAction(R.string.UPDATE_ALL);
		mUpdateGroup.setOnDefaultActionClickListener(mOnUpdateAllListener);
		mListItemView.getItems().add(mUpdateGroup);
		
		downloadLanguageInfo();
	}
	
	/**
	 * Each string-<locale code>.xml file, the one RenResources loads, counts. A failure in one file
	 * is logged and that file is skipped.
	 */
	private void loadInstalled() 
	{
		mInstalledGroup = new GroupActionItem(getContext()).setText(R.string.INSTALLED).setDefaultAction(R.string.ADD);
		mInstalledGroup.setOnDefaultActionClickListener(mOnAddListener);
		
		File f = RenResources.getResExDir(getContext());
		
		XmlDocument doc = new XmlDocument();
		File [] files = f.listFilesEx();
		for(File d : files)
		{
			// \w+ accepts letters, digits and underscore, so both "string-fr.xml" and
			// "string-pt_BR.xml" pass.
			if(d.isFile() && d.getName().matches("string-\\w+\\.xml"))
			{
				try
				{
					LanguageInfo li = new LanguageInfo();
					// "string-" is 7 characters and ".xml" is 4, so "string-fr.xml" yields "fr". A
					// code like "pt_BR" becomes the whole language part of the Locale, with no
					// region split.
					li.locale = new Locale(d.getName().substring(7, d.getName().length() - 4));
					
					if(d.exists() && d.isFile())
					{
						doc.load(File.readAllText(d.getInputStream()));
						li.name = doc.getRootNode().getAttribute("name", "");
						li.image = Converter.toBitmap(doc.getRootNode().getAttribute("image", ""));
						li.support = doc.getRootNode().getAttribute("supported", false);
						
						// getDisplayLanguage names the language in the default locale, for example
						// "French" for "fr" under an English default.
						if(StringHelper.isNullOrEmpty(li.name) && li.locale != null)
						{
							li.name = li.locale.getDisplayLanguage();
						}
						
						if(!isInstalled(li))
							mInstallLocals.add(li);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// Items are built from the whole list, attached languages first. If several match the
		// current locale, the last match stays selected.
		for(LanguageInfo l : mInstallLocals)
		{
			ProductItem p = new ProductItem(getContext());
			p.setTag(l);
			p.setText(l.name);
			if(getContext().getResources().getConfiguration().locale.equals(l.locale))
				mSelectedProduct = p;
			mInstalledGroup.getItems().add(p);
		}
		
		mInstalledGroup.setOnItemClickListener(mOnInstalledItemClick);
		mListItemView.getItems().add(mInstalledGroup);
	}
	
	/**
	 * Rows that are not ProductItems, such as loading rows, return false and are not consumed.
	 */
	BaseListItemView.OnItemClickListener mOnInstalledItemClick = new BaseListItemView.OnItemClickListener()
	{
		
		@Override
		public boolean onClick(Object sender, BaseListItemView.IItem item)
		{
			if(!(item instanceof ProductItem))
				return false;
			if(mSelectedProduct != null)
			{
				// Tapping the selected item again only clears the selection. Its ACTIVED label is
				// left in place and no dialog opens.
				if(mSelectedProduct.equals(item))
				{
					mSelectedProduct = null;
					return true;
				}
				else
				{
					// Clears the old item's ACTIVED label before the new item takes it.
					mSelectedProduct.setDefaultAction("");
				}
			}
			
			mSelectedProduct = (ProductItem)item;
			mSelectedProduct.setDefaultAction(R.string.ACTIVED);
			
			new TranslateDialog(mActivity, (LanguageInfo)mSelectedProduct.getTag()).show();
			return true;
		}
	};
	
	
	GroupActionItem.OnDefaultActionClickListener mOnAddListener = new GroupActionItem.OnDefaultActionClickListener()
	{
		@Override
		public void onClick(BaseListItemView.IOwnerView listItemView, GroupActionItem group)
		{
			// Falls back to the first installed language. With none, get returns null, there is
			// nothing to translate from and nothing opens.
			LanguageInfo li = getSelectedLanguage();
			if(li == null)
				li = mInstallLocals.get(0); 
			
			if(li != null)
				new TranslateDialog(mActivity, li).show();
		}
	};

	GroupActionItem.OnDefaultActionClickListener mOnUpdateAllListener = new GroupActionItem.OnDefaultActionClickListener()
	{
		@Override
		public void onClick(BaseListItemView.IOwnerView listItemView, GroupActionItem group)
		{
		}
	};
	
	GroupActionItem.OnDefaultActionClickListener mOnUpdateListener = new GroupActionItem.OnDefaultActionClickListener()
	{
		@Override
		public void onClick(BaseListItemView.IOwnerView listItemView, GroupActionItem group)
		{
		}
	};
	
	/**
	 * Replaces the update group's rows with a single loading row, then asks RenResources for the
	 * remote language list. The group shows either a retry row or is emptied, depending on the
	 * outcome.
	 */
	private void downloadLanguageInfo() 
	{
		mUpdateGroup.getItems().clear();
		ActionItem loadingItem = new ActionItem(getContext(), R.layout.loading_item).setText(R.string.LOADING);
		loadingItem.setBackground(R.drawable.bg_frame_full_light_selector);
		mUpdateGroup.getItems().add(loadingItem);
		
		RenResources.downloadLanguageInfo(getContext(), new CallbackEventHandler<LanguageInfo[]>()
		{
			@Override
			public void onError(Object sender, Exception e)
			{
				mUpdateGroup.getItems().clear();
				ActionItem reloadItem = new ActionItem(getContext(), R.layout.reload_item).setText(R.string.ERR_CONNECT_SERVER);
				reloadItem.setMinimumSize(new Size(0, 200));
				reloadItem.setClickable(false);
				mUpdateGroup.getItems().add(reloadItem);
				
				// The group was just cleared, so index 0 is the reload row. Its retry button
				// restarts the whole cycle, loading row included.
				mUpdateGroup.getItems().get(0).getView().findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						downloadLanguageInfo();
					}
				});
			}

			@Override
			public void onCompleted(Object sender, LanguageInfo[] languages)
			{
				// The loading row is removed. Each downloaded language then becomes a ProductItem
				// labelled UPDATE in mInstalledGroup.
				mUpdateGroup.getItems().clear();
				
				for(LanguageInfo li : languages)
				{
					try
					{
						ProductItem p = new ProductItem(getContext());
						p.setText(li.name);
						p.setTag(li);
						p.setDefaultAction(R.string.UPDATE);
						mInstalledGroup.getItems().add(p);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						// A failure on any one language calls onError with a null exception, which
						// replaces the update group with the retry row.
						onError(sender, null);
					}
				}
			}

			@Override
			public void onCanceled(Object sender)
			{
			}
		});
	}
	
	/**
	 * Edits one entry of a ResItem. editIndex records which element of content is being edited, so
	 * the dismiss listener in TranslateDialog knows where to write.
	 */
	class EditDialog extends BaseDialog
	{
		TextView tv;
		EditText mEditText;
		int editIndex = 0;
		RenResources mToRes;
		
		public EditDialog(Context ctx, RenResources toRes)
		{
			super(ctx, FULL_NO_TITLE_BAR, R.layout.translate_editor);
			mToRes = toRes;
			tv = (TextView) findViewById(R.id.tv1);
			mEditText = (EditText) findViewById(R.id.editText1);
		}
		
		public int getEditIndex()
		{
			return editIndex;
		}
		
		public String getEditText()
		{
			return mEditText.getText().toString();
		}

		/**
		 * Finds the element equal to the row's text. For content {"Yes","No"} and a row showing
		 * "No", editIndex ends at 1. If no element matches, the method returns without showing
		 * anything.
		 */
		public void show(Item item)
		{
			ResItem info = (ResItem)item.getTag();
			for(editIndex = 0; editIndex < info.content.length; editIndex++)
			{
				if(info.content[editIndex].equals(item.getText()))
					break;
			}
			
			if(editIndex >= info.content.length)
				return;
			
			tv.setText(info.content[editIndex]);
			mEditText.setText(info.newContent[editIndex]);
			downloadLanguageInfo(info.name);
			super.show();
		}
		
		/**
		 * Lists suggestions for the resource name in the target locale. Each child element of the
		 * returned XML becomes a row, with "rate" and "rate-count" read as rating and count and
		 * defaulting to 0.
		 */
		private void downloadLanguageInfo(final String name) 
		{
			final ListItemView listItemView = (ListItemView)findViewById(android.R.id.content);
			listItemView.getItems().clear();
			ActionItem loadingItem = new ActionItem(getContext(), R.layout.loading_item).setClickable(false);
			listItemView.getItems().add(loadingItem);
			
			RenResources.downloadString(getContext(),mToRes.getLocale(), name, "ADS", new CallbackEventHandler<String>()
			{
				@Override
				public void onError(Object sender, Exception e)
				{
					// The loading row is not cleared here, so the retry row is added below it.
					// Pressing retry clears both.
					ActionItem reloadItem = new ActionItem(getContext(), R.layout.reload_item);
					reloadItem.setMinimumSize(new Size(0, 200));
					reloadItem.setClickable(false);
					reloadItem.getView().findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							downloadLanguageInfo(name);
						}
					});
					listItemView.getItems().add(reloadItem);
				}
				
				@Override
				public void onCompleted(Object sender, String xml)
				{
					listItemView.getItems().clear();
					XmlDocument doc = new XmlDocument();
					doc.load(xml);
					for(XmlElement n :doc.getRootNode().getChildren())
					{
						try
						{
						
							ProductItem p = new ProductItem(getContext());
							p.setText(n.getInnerText());
							p.setRating(n.getAttribute("rate", 0.0f));
							p.setRatingCount(n.getAttribute("rate-count", 0));
							listItemView.getItems().add(p);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							onError(sender, null);
						}
					}
				}
				
				@Override
				public void onCanceled(Object sender)
				{
				}
			});
		}
	}
	
	/**
	 * content holds the source-language text: one element for a plain string, every element for an
	 * array. newContent is a parallel copy that edits overwrite at the same index.
	 */
	class ResItem
	{
		public int id;
		public String name;
		public String [] content;
		public String [] newContent;
	}
	
	class TranslateDialog extends BaseDialog
	{
		Activity mActivity;
		BaseCollection<ResItem> mItems = new BaseCollection<PickLanguageDialog.ResItem>();
		LanguageInfo mFromLang;
		/**
		 * The translation target is always English. setFromLanguage copies it into mToRes.
		 */
		private Locale toLocal = new Locale("en");
		/**
		 * Created at field initialisation, so setFromLanguage always has a task to cancel.
		 */
		private RunTask<Integer, ListItemView> mLoadDataTask = createLoadDataTask();
		RenResources mFromRes;
		RenResources mToRes;
		
		public TranslateDialog(Activity activity)
		{
			super(activity, FULL_GREEN_TITLE_BAR, R.layout.translate_language);
			mActivity = activity;
		}
		
		public TranslateDialog(Activity activity, LanguageInfo fromLang)
		{
			this(activity);
			setFromLanguage(fromLang);
		}

		/**
		 * Does nothing when li equals the current language. Otherwise it rebuilds both resource
		 * sets and restarts the load. On the first call mFromLang is null, so a non-null li always
		 * proceeds.
		 */
		public void setFromLanguage(LanguageInfo li)
		{
			if(!li.equals(mFromLang))
			{
				this.setTitle(R.string.TRANSLATE);
				final Size s = Environment.getScreenSize(getContext());
				this.setMinimumHeight(s.Height);
				this.setMinimumWidth(s.Width);
				
				
				mFromLang = li;
				Resources res = getContext().getResources();
				
				// Two copies of the current resources that differ only in locale: the source
				// language and the target. Each gets its own AssetManager, so neither sets the
				// locale of the other or of the app.
				Configuration c = new Configuration(res.getConfiguration());
				c.locale = mFromLang.locale;
				mFromRes = new RenResources(mActivity, mActivity.createConfigurationContext(c).getAssets(), res.getDisplayMetrics(), c);
				
				// Copying c keeps the source configuration, already handed to mFromRes, from being
				// changed when the locale is set to English.
				c = new Configuration(c);
				c.locale = toLocal;
				mToRes = new RenResources(mActivity, mActivity.createConfigurationContext(c).getAssets(), res.getDisplayMetrics(), c);
				
				// The previous load is cancelled and a fresh task is made, since each task runs
				// against the resources built for its language.
				mLoadDataTask.cancel();
				mLoadDataTask = createLoadDataTask();
				
				final ListItemView list = (ListItemView)findViewById(android.R.id.content);
				ActionItem loadingItem = new ActionItem(getContext(), R.layout.loading_item).setText(R.string.LOADING);
				loadingItem.setBackground(R.drawable.bg_frame_full_light_selector);
				list.getItems().add(loadingItem);
				mLoadDataTask.execute(new CallbackEventHandler<ListItemView>()
				{
					@Override
					public void onError(Object sender, Exception e)
					{
					}
					
					@Override
					public void onCompleted(Object sender, ListItemView view)
					{
						// The built list takes the placeholder list's place in the same parent.
						// Its width is then fixed to the screen width.
						ViewHelper.addChildView((ViewGroup)list.getParent(), view, ViewHelper.removeChildView(list));
						view.getLayoutParams().width = s.Width;
						view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					
					@Override
					public void onCanceled(Object sender)
					{
					}
				}, 0);
			}
		}
		
		/**
		 * Each run starts a new mItems, so items from an earlier language do not carry over.
		 */
		public RunTask<Integer, ListItemView> createLoadDataTask()
		{
			return new RunTask<Integer, ListItemView>()
			{
				@Override
				protected ListItemView onRun(Integer... params)
				{
					mItems = new BaseCollection<PickLanguageDialog.ResItem>();
					try
					{
						// Locate the app's R$string and R$array classes by reflection
						Class<?> cR = mActivity.getClassLoader().loadClass(mActivity.getPackageName() + ".R");
						Class<?> cString = null;
						Class<?> cStringArray = null;
						// Stops once both classes are found. If either is missing, its getFields
						// call below throws, and the catch hands the error to onError.
						for(Class<?> c : cR.getDeclaredClasses())
						{
							if(c.getName().equals(mActivity.getPackageName() + ".R$string"))
							{
								cString = c;
								if(cStringArray != null)
									break;
							}
							else if(c.getName().equals(mActivity.getPackageName() + ".R$array"))
							{
								cStringArray = c;
								if(cString != null)
									break;
							} 
						}
						// Each R$string field is a static int, so getInt(null) reads the id. The
						// text comes from the source-language resources.
						for(Field f : cString.getFields())
						{
							ResItem item = new ResItem();
							item.id = f.getInt(null);
							item.name = f.getName();
							item.content = new String[]{mFromRes.getString(item.id)};
							item.newContent = item.content.clone();
							mItems.add(item);
						}
						
						for(Field f : cStringArray.getFields())
						{
							ResItem item = new ResItem();
							item.id = f.getInt(null);
							item.name = f.getName();
							// A string-array's type name, like every array resource's, is
							// "array".
							if(mFromRes.getResourceTypeName(item.id).equals("array"))
							{
								item.content = mFromRes.getStringArray(item.id);
								item.newContent = item.content.clone();
								mItems.add(item);
							}
						}
						
						ListItemView view = new ListItemView(mActivity);
						view.setId(android.R.id.content);
						view.setOnItemClickListener(mOnItemClickListener );
						// Each non-empty string gets one row, so an array adds one row per
						// element, and those rows share one ResItem tag. A row holds the original
						// in black over a blue copy that later shows the edit.
						for(ResItem item :mItems)
						{
							for(final String s : item.content)
							{
								if(!StringHelper.isNullOrEmpty(s))
								{
									LinearLayout l = new LinearLayout(getContext());
									l.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
										}
									});
									l.setOrientation(LinearLayout.VERTICAL);
									l.setId(android.R.id.title);
									l.setAddStatesFromChildren(true);
									l.setTag(item);
									
									TextView tv1 = new TextView(getContext());
									tv1.setText(s);
									tv1.setTextColor(0xFF000000);
									tv1.setTextAppearance(mActivity, android.R.attr.textAppearanceLarge );
									l.addView(tv1);
									
									TextView tv2 = new TextView(getContext());
									tv2.setText(s);
									tv2.setTextColor(0xFF0000FF);
									tv2.setTextAppearance(mActivity, android.R.attr.textAppearanceLarge );
									l.addView(tv2);
									
									Item liv = new Item(mActivity, l).setTag(item).setText(s);
									view.getItems().add(liv);
								}
							}
						}
						return view;
					}
					catch (Exception e)
					{
						setLastError(e);
					}
					return null;
				}
			};
		}
		
		/**
		 * Set before the edit dialog opens. The dismiss listener reads it to find the ResItem and
		 * the row to update.
		 */
		Item mSelectedItem = null;
		BaseListItemView.OnItemClickListener mOnItemClickListener = new BaseListItemView.OnItemClickListener()
		{
			@Override
			public boolean onClick(Object sender, BaseListItemView.IItem item)
			{
				mSelectedItem = (Item)item;
				getEditDialog().show(mSelectedItem);
				return true;
			}
		};
		
		EditDialog mEditDialog;
		
		/**
		 * Created once and reused. mToRes is reassigned on every call because setFromLanguage may
		 * have replaced the target resources.
		 */
		public EditDialog getEditDialog()
		{
			if(mEditDialog == null)
			{
				mEditDialog = new EditDialog(mActivity, mToRes);
				mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						ResItem info = (ResItem)mSelectedItem.getTag();
						// A non-empty edit is stored in newContent, and the second line shows it when
						// it differs from the original.
						if(!StringHelper.isNullOrEmpty(mEditDialog.getEditText()) && !info.content[mEditDialog.editIndex].equals(info.newContent[mEditDialog.editIndex] = mEditDialog.getEditText()))
						{
							ViewGroup layout = (ViewGroup)mSelectedItem.getView();
							// The second line is child index 1 because it was added after the
							// original text in createLoadDataTask.
							TextView tv2 = (TextView) layout.getChildAt(1);
							tv2.setText(mEditDialog.getEditText());
							tv2.setTextColor(Color.YELLOW_DARK);
						}
					} 
				});
			}
			mEditDialog.mToRes = mToRes;
			return mEditDialog;
		}
	}
}
