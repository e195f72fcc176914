/*
 * Lets the user edit the look of one layer of a multi-layer visualizer design while a live preview
 * redraws after each change, then save the design or leave without saving. The design arrives as a
 * serialized intent extra. Its first layer becomes the current layer, and clones taken at that
 * moment back the reset buttons and the unsaved-change check on back. Each public
 * initiate...Editor method takes the chosen parameter view, highlights it through resetViews, and
 * inflates a slider, pager, rotation or gradient panel into the shared editor holder; the panel's
 * listeners change the current layer and call refreshView. The layers screen and the pro screen
 * report back through onActivityResult, which clicks the last parameter view again to rebuild its
 * editor.
 */
package com.ixtevan.muviz.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.Swatch;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.ColorPagerAdapter;
import com.ixtevan.muviz.activity.adapter.ShapePagerAdapter;
import com.ixtevan.muviz.dataholder.ColorContainer;
import com.ixtevan.muviz.dataholder.CreationBean;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.dataholder.ShapeContainer;
import com.ixtevan.muviz.util.Commons;
import com.ixtevan.muviz.util.DatabaseUtil;
import com.ixtevan.muviz.util.Settings;
import com.ixtevan.muviz.view.AppVizView;
import com.ixtevan.muviz.view.RandDataGenerator;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor activity for the {@link AppVizView}
 */
public class EditVizActivity extends AppActivity
{
	/**
	 * Log tag taken from the runtime class name.
	 */
	private final String TAG = getClass().getName();

	/**
	 * Request code for the layers screen; onActivityResult matches it to take back the edited
	 * design and the chosen layer index.
	 */
	private static final int EDIT_LAYERS_REQUEST_CODE = 1;

	/**
	 * Request code for the pro screen; its result only rebuilds the open editor.
	 */
	private static final int GO_PRO_CODE = 2;

	/**
	 * Message code that AppHandler acts on; saveRenderer also puts it in the result intent under
	 * "result".
	 */
	private static final int SAVE_RENDERER_UI_KEY = 1;

	/**
	 * Application context, used for settings, resources, colors and the wallpaper manager.
	 */
	private Context ctx;

	private AppVizView appVizView;

	private RelativeLayout editorHolder;

	private TextView editorTitle;

	/**
	 * The layer every editor changes. It is an element of rBeanWrapper's render data list, so
	 * refreshView, which redraws the whole list, shows each change.
	 */
	private RendererBean currentLayer;

	/**
	 * Clone of the current layer, read by the reset buttons and by the switch-off branches of the
	 * shadow and glow editors.
	 */
	private RendererBean currentLayerResetCopy;

	/**
	 * Clones of every layer taken at load; finishActivity compares the live list against it to
	 * detect unsaved changes.
	 */
	private List<RendererBean> renderDataResetCopy;

	/**
	 * The design being edited; the layers screen can replace it with a new object.
	 */
	private DesignData rBeanWrapper;

	/**
	 * Shared reset button. Each slider or pager editor installs its own click listener, and the
	 * switch-based editors hide it.
	 */
	private View resetView;

	private AppHandler handler;

	/**
	 * Palette colors of the current wallpaper. It starts empty, so color pagers opened before
	 * palette generation finishes list only stock colors.
	 */
	private List<ColorContainer> wallColorList = new ArrayList<>();

	/**
	 * Stock colors followed by the custom picker entry, built once in initiateRendererData.
	 */
	private List<ColorContainer> stockColorList;

	/**
	 * The highlighted parameter view; clicked again after returning from another screen so its
	 * editor is rebuilt.
	 */
	private View currentView;

	private Settings settings;

	/**
	 * Shared on/off switch for the shadow, glow and gradient editors, each of which replaces its
	 * listener.
	 */
	private SwitchCompat editorSwitch;

	/**
	 * Overlay shown over the editor controls while the edited feature is switched off.
	 */
	private RelativeLayout disablerView;

	private Snackbar confirmSnack;

	private Snackbar goProSnack;

	/**
	 * Database id of the creation, as a string from the intent; when null, saveRenderer adds a new
	 * creation instead of updating.
	 */
	private String updateKey;

	/**
	 * When true, the next switchBgColor call applies the primary color; each call flips it.
	 */
	private boolean isBgTransparent = true;

	@Override
	protected void onCreate(Bundle bundle)
	{
		Log.d(TAG, "On Create");
		super.onCreate(bundle);
		setContentView(R.layout.activity_edit_viz);
		// Settings and the handler must exist before initViews, which reads VIZ_POSITION and posts
		// the default shape editor.
		ctx = getApplicationContext();
		settings = new Settings(ctx);
		handler = new AppHandler(this);
		// Shared random data generator; it is started in onResume and linked to the preview view.
		randData = RandDataGenerator.getInstance(ctx);
		initViews();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "On Resume");
		super.onResume();
		// Restarting the generator on each resume pairs with linking the preview below.
		if (randData != null)
		{
			randData.start();
		}
		Commons.checkAccess(ctx);
		// Reloaded on each resume, so a wallpaper changed while away updates both the preview and
		// the wallpaper colors.
		updateWallpaperPreview();
		// initViews has already run in onCreate, so appVizView is set when it is linked here.
		linkVizView();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Shows the current wallpaper as preview background and collects its
	 * palette colors.
	 */
	private void updateWallpaperPreview()
	{
		WallpaperManager manager = WallpaperManager.getInstance(ctx);
		Drawable wallpaper = null;
		final ImageView wallView = (ImageView) findViewById(R.id.wallpaper_preview);
		// Any failure leaves wallpaper null, and the preview and wallpaper colors keep their
		// previous state.
		try
		{
			wallpaper = manager.getDrawable();
		}
		catch (Exception ex)
		{
		}
		if (wallpaper != null)
		{
			// Kept invisible until the posted runnable reveals it once the view has been laid out.
			wallView.setVisibility(View.INVISIBLE);
			wallView.setImageDrawable(wallpaper);
			wallView.post(new Runnable()
			{

				@Override
				public void run()
				{
					Commons.circularReveal(wallView);
				}
			});
			// Palette generation runs asynchronously, and the listener runs later on the main
			// thread.
			Palette.from(((BitmapDrawable) wallpaper).getBitmap()).generate(new Palette.PaletteAsyncListener()
			{

				@Override
				public void onGenerated(Palette palette)
				{
					// A new list is assigned rather than clearing the old one, so editors that
					// already copied the old list keep their own entries.
					wallColorList = new ArrayList<>();
					for (Swatch swatch : palette.getSwatches())
					{
						ColorContainer container = new ColorContainer();
						container.setColor(swatch.getRgb());
						container.setColorSource(getResources().getString(R.string.color_from_wallpaper));
						wallColorList.add(container);
					}
				}
			});
		}
	}

	private void linkVizView()
	{
		randData.linkView(appVizView);
	}

	private void initViews()
	{
		if (settings.getInt("VIZ_POSITION") == 2)
		{
			findViewById(R.id.action_bar).setBackground(null);
		}
		// Top margin equal to the status bar height pushes the action bar content below the status
		// bar.
		RelativeLayout.LayoutParams params = (LayoutParams) findViewById(R.id.action_bar_content).getLayoutParams();
		params.setMargins(0, Commons.getStatusBarHeight(ctx), 0, 0);
		updateKey = getIntent().getStringExtra("updateKey");
		// Must run before the preview refresh below, because it sets rBeanWrapper and
		// currentLayer.
		initiateRendererData((DesignData) getIntent().getSerializableExtra("wrapperObj"));
		appVizView = (AppVizView) findViewById(R.id.preview_viz_view);
		disablerView = (RelativeLayout) findViewById(R.id.editor_controls_disabler);
		editorHolder = (RelativeLayout) findViewById(R.id.editor_controls_holder);
		resetView = findViewById(R.id.editor_reset);
		editorTitle = (TextView) findViewById(R.id.editor_title);
		editorSwitch = (SwitchCompat) findViewById(R.id.editor_switch);
		// Draws once immediately; refreshView then queues a second draw on the view.
		appVizView.refresh(rBeanWrapper.getRenderData());
		refreshView();
		// After 200 ms the shape editor opens as the default panel, acting as if the shape item
		// had been chosen.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				initiateShapeEditor(findViewById(R.id.shape_item));
			}
		}, 200);
	}

	public void initiateShadowEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.slider_editor_layout, editorHolder);
		resetView.setVisibility(View.GONE);
		editorSwitch.setVisibility(View.VISIBLE);
		editorTitle.setText(getResources().getString(R.string.p_shadow));
		final SeekBar seekBar = (SeekBar) editorHolder.findViewById(R.id.seekbar);
		// Seven positions, 0 to 6, map to distances MIN_SHADOW_DISTANCE to MIN_SHADOW_DISTANCE +
		// 6; position 3 stores MIN_SHADOW_DISTANCE + 3.
		seekBar.setMax(6);
		seekBar.setProgress(currentLayer.getShadow().getDistance() - RendererProp.MIN_SHADOW_DISTANCE);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
			{
				currentLayer.getShadow().setDistance(progress + RendererProp.MIN_SHADOW_DISTANCE);
				refreshView();
			}
		});
		// isChecked still holds the state left by the previous editor, so the controls start
		// disabled when that state was off.
		if (!editorSwitch.isChecked())
		{
			seekBar.setEnabled(false);
			disablerView.setVisibility(View.VISIBLE);
		}
		editorSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				currentLayer.getShadow().setEnabled(isChecked);
				if (isChecked)
				{
					disablerView.setVisibility(View.GONE);
					seekBar.setEnabled(true);
				}
				else
				{
					// Switching off puts the distance back to the reset copy's value and rebuilds
					// the panel, so a new slider shows that value.
					currentLayer.getShadow().setDistance(currentLayerResetCopy.getShadow().getDistance());
					initiateShadowEditor(view);
					seekBar.setEnabled(false);
					disablerView.setVisibility(View.VISIBLE);
				}
				refreshView();
			}
		});
		// Fires the listener above only when the switch state differs from the layer's shadow
		// flag.
		editorSwitch.setChecked(currentLayer.getShadow().isEnabled());
	}

	public void initiateSpacingEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.slider_editor_layout, editorHolder);
		editorTitle.setText(getResources().getString(R.string.p_spacing));
		SeekBar seekBar = (SeekBar) editorHolder.findViewById(R.id.seekbar);
		// Fourteen positions: progress p stores MIN_SPACING + p, so position 13 is the largest
		// spacing.
		seekBar.setMax(13);
		seekBar.setProgress(currentLayer.getSpacing() - RendererProp.MIN_SPACING);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
			{
				currentLayer.setSpacing(progress + RendererProp.MIN_SPACING);
				refreshView();
			}
		});
		// Restores the spacing from the reset copy, then rebuilds the editor so the slider shows
		// the restored value.
		resetView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // reset
			{
				currentLayer.setSpacing(currentLayerResetCopy.getSpacing());
				refreshView();
				initiateSpacingEditor(view);
			}
		});
	}

	public void initiateHeightEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.slider_editor_layout, editorHolder);
		editorTitle.setText(getResources().getString(R.string.p_height));
		SeekBar seekBar = (SeekBar) editorHolder.findViewById(R.id.seekbar);
		// Eleven positions: progress p stores MIN_HEIGHT + p.
		seekBar.setMax(10);
		seekBar.setProgress(currentLayer.getHeight() - RendererProp.MIN_HEIGHT);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
			{
				currentLayer.setHeight(progress + RendererProp.MIN_HEIGHT);
				refreshView();
			}
		});
		// Restores the height from the reset copy and rebuilds the editor so the slider moves to
		// it.
		resetView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // reset
			{
				currentLayer.setHeight(currentLayerResetCopy.getHeight());
				refreshView();
				initiateHeightEditor(view);
			}
		});
	}

	public void initiateBarWidthEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.slider_editor_layout, editorHolder);
		editorTitle.setText(getResources().getString(R.string.p_bar_width));
		int levels;
		// Shapes in BAR_SHAPES get MAX_BAR_WIDTH levels and other shapes 7; with 7 levels the max
		// is 6 and progress p stores MIN_BAR_WIDTH + p.
		if (RendererProp.BAR_SHAPES.contains(currentLayer.getShape()))
		{
			levels = RendererProp.MAX_BAR_WIDTH;
		}
		else
		{
			levels = 7;
		}
		SeekBar seekBar = (SeekBar) editorHolder.findViewById(R.id.seekbar);
		seekBar.setMax(levels - 1);
		seekBar.setProgress(currentLayer.getBarWidth().getWidth() - RendererProp.MIN_BAR_WIDTH);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
			{
				currentLayer.getBarWidth().setWidth(progress + RendererProp.MIN_BAR_WIDTH);
				refreshView();
			}
		});
		// Restores the bar width from the reset copy and rebuilds the editor.
		resetView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // reset
			{
				currentLayer.getBarWidth().setWidth(currentLayerResetCopy.getBarWidth().getWidth());
				refreshView();
				initiateBarWidthEditor(view);
			}
		});
	}

	public void initiateGlowEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.pager_editor_layout, editorHolder);
		resetView.setVisibility(View.GONE);
		editorSwitch.setVisibility(View.VISIBLE);
		editorTitle.setText(getResources().getString(R.string.p_glow));
		// Copied list with wallpaper colors first, then stock colors and the picker entry; a later
		// palette run cannot change this pager's list.
		List<ColorContainer> colorList = new ArrayList<>(wallColorList);
		colorList.addAll(stockColorList);
		final ViewPager pager = (ViewPager) editorHolder.findViewById(R.id.pager);
		// The third argument marks the adapter as serving the glow color.
		ColorPagerAdapter adapter = new ColorPagerAdapter(this, colorList, true);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(getColorListener(colorList, adapter, true));
		// As in the shadow editor, this reads the switch state left by the previous editor before
		// the listener is attached.
		if (!editorSwitch.isChecked())
		{
			pager.setEnabled(false);
			disablerView.setVisibility(View.VISIBLE);
		}
		editorSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				currentLayer.getGlow().setEnabled(isChecked);
				if (isChecked)
				{
					disablerView.setVisibility(View.GONE);
					pager.setEnabled(true);
				}
				else
				{
					// Switching off restores the glow color from the reset copy and rebuilds the
					// panel.
					currentLayer.getGlow().setColor(currentLayerResetCopy.getGlow().getColor());
					initiateGlowEditor(view);
					pager.setEnabled(false);
					disablerView.setVisibility(View.VISIBLE);
				}
				refreshView();
			}
		});
		editorSwitch.setChecked(currentLayer.getGlow().isEnabled());
		// Finds the glow color's page through ColorContainer equality with a container built from
		// the color alone.
		int position = colorList.indexOf(new ColorContainer(currentLayer.getGlow().getColor()));
		pager.setCurrentItem(position);
	}

	public void initiateOpacityEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.slider_editor_layout, editorHolder);
		editorTitle.setText(getResources().getString(R.string.p_transparency));
		SeekBar seekBar = (SeekBar) editorHolder.findViewById(R.id.seekbar);
		// No offset here: progress is stored directly as the transparency, from 0 to
		// MAX_TRANSPARENCY.
		seekBar.setMax(RendererProp.MAX_TRANSPARENCY);
		seekBar.setProgress(currentLayer.getTransparency());
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
			{
				currentLayer.setTransparency(progress);
				refreshView();
			}
		});
		// Restores the transparency from the reset copy and rebuilds the editor.
		resetView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // reset
			{
				currentLayer.setTransparency(currentLayerResetCopy.getTransparency());
				refreshView();
				initiateOpacityEditor(view);
			}
		});
	}

	public void initiateShapeEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.pager_editor_layout, editorHolder);
		editorTitle.setText(getResources().getText(R.string.p_shape));
		// The shared shape list from RendererProp is used directly, not copied.
		List<ShapeContainer> shapeList = RendererProp.SHAPE_PROP_LIST;
		final ViewPager pager = (ViewPager) editorHolder.findViewById(R.id.pager);
		final ShapePagerAdapter adapter = new ShapePagerAdapter(ctx, shapeList);
		pager.setAdapter(adapter);
		// An offscreen limit equal to the list size lets the adapter create every page, so
		// getImage can return a view to highlight.
		pager.setOffscreenPageLimit(shapeList.size());
		final ViewPager.OnPageChangeListener listener = getShapeListener(shapeList, adapter);
		pager.addOnPageChangeListener(listener);
		resetView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				currentLayer.setShape(currentLayerResetCopy.getShape());
				refreshView();
				initiateShapeEditor(view);
			}
		});
		// indexOf gives -1 when no container matches the layer's shape, so the result goes through
		// Commons.flattenNegValues before being used as a page.
		final int selectedPos = Commons.flattenNegValues(shapeList.indexOf(new ShapeContainer(currentLayer.getShape())));
		pager.setCurrentItem(selectedPos);
		// The selection is applied explicitly after setCurrentItem, because ViewPager does not
		// report a selection when the page does not change.
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				listener.onPageSelected(selectedPos);
			}
		});
	}

	/**
	 * Shape pager listener
	 */
	private OnPageChangeListener getShapeListener(final List<ShapeContainer> shapeList, final ShapePagerAdapter adapter)
	{
		// The title starts as the bar shape name and is replaced by the first refreshData call.
		final TextView tv = (TextView) editorHolder.findViewById(R.id.pager_title);
		tv.setText(R.string.shape_bar);
		return new OnPageChangeListener()
		{
			int currentState;

			ImageView currentlySelected;

			@Override
			public void onPageScrolled(int position, float offsetPercentage, int offsetPixel)
			{
				// While the user drags, each scroll tick applies the page at the current position,
				// so the preview follows the finger.
				if (currentState == ViewPager.SCROLL_STATE_DRAGGING)
				{
					refreshData(position);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				refreshData(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				currentState = state;
			}

			/**
			 * Updates the currently selected shape data
			 *
			 * @param position
			 * 		The position of current page
			 */
			private void refreshData(final int position)
			{
				// Posted so it runs after the pager's current layout pass, when the adapter may
				// have created the page view.
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						ImageView selectedView = adapter.getImage(position);
						ShapeContainer container = shapeList.get(position);
						// The rotation editor is offered only for circular designs.
						if (Commons.isCircularDesign(container.getShapeId()))
						{
							findViewById(R.id.rotation_editor_item).setVisibility(View.VISIBLE);
						}
						else
						{
							findViewById(R.id.rotation_editor_item).setVisibility(View.GONE);
						}
						if (selectedView != null)
						{ // the page view may not be created by the adapter yet
							// The previously highlighted image goes back to white, and the new one
							// is tinted with the accent color.
							if (currentlySelected != null)
							{
								currentlySelected.setColorFilter(ContextCompat.getColor(ctx, android.R.color.white));
							}
							selectedView.setColorFilter(ContextCompat.getColor(ctx, R.color.accent));
							currentlySelected = selectedView;
						}
						// A pro shape shows a snackbar whose action opens the pro screen; each
						// call builds a new snackbar.
						if (Commons.isPro(container, ctx))
						{
							showGoProSnack();
						}
						else
						{
							hideGoProSnack();
						}
						// The shape is applied to the layer whether or not it is a pro shape.
						currentLayer.setShape(container.getShapeId());
						tv.setText(getResources().getString(container.getShapeNameResId()));
						refreshView();
					}
				});
			}
		};
	}

	/**
	 * Color pager listener
	 */
	private OnPageChangeListener getColorListener(final List<ColorContainer> colorList,
												  final ColorPagerAdapter adapter, final boolean forGlow)
	{
		final TextView tv = (TextView) editorHolder.findViewById(R.id.pager_title);
		// The title starts with the wallpaper-color text and changes to the chosen entry's source
		// on the first refreshData.
		tv.setText(R.string.color_from_wallpaper);
		return new OnPageChangeListener()
		{
			int currentState;

			View currentlySelected;

			@Override
			public void onPageScrolled(int position, float offsetPercentage, int offsetPixel)
			{
				// As in the shape listener, dragging applies colors continuously.
				if (currentState == ViewPager.SCROLL_STATE_DRAGGING)
				{
					refreshData(position);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				refreshData(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				currentState = state;
			}

			/**
			 * Updates the currently selected color data
			 *
			 * @param position
			 * 		The position of current page
			 */
			private void refreshData(final int position)
			{
				handler.post(new Runnable()
				{

					@Override
					public void run()
					{
						View colorLayout = adapter.getLayout(position);
						if (colorLayout != null)
						{ // the page view may not be created by the adapter yet
							if (currentlySelected != null)
							{
								// The previously selected swatch shrinks back to the default
								// height, and the new one grows to its parent's full height.
								LayoutParams params = (LayoutParams) currentlySelected.getLayoutParams();
								params.height = (int) getResources().getDimension(R.dimen.default_color_height);
								currentlySelected.setLayoutParams(params);
							}
							LayoutParams params = (LayoutParams) colorLayout.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							colorLayout.setLayoutParams(params);
							currentlySelected = colorLayout;
						}
						if (forGlow)
						{ // the glow pager sets the glow color only
							currentLayer.getGlow().setColor(colorList.get(position).getColor());
						}
						else
						{
							// Picking a solid color turns the gradient off so the solid color
							// shows, and it records where the color came from.
							currentLayer.getGradient().setEnabled(false);
							currentLayer.setColor(colorList.get(position).getColor());
							currentLayer.setColorSource(colorList.get(position).getColorSource());
						}
						tv.setText(colorList.get(position).getColorSource());
						refreshView();
					}
				});
			}
		};
	}

	private void addViewWithAnimation(int layoutResId, ViewGroup parentViewGroup)
	{
		// Removes the previous editor's panel before the new one is inflated into the same holder.
		parentViewGroup.removeAllViews();
		// Inflating with a root attaches the layout and returns the root, so the scale animation
		// plays on the whole holder.
		View view = getLayoutInflater().inflate(layoutResId, parentViewGroup);
		view.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.scale_in_from_center));
	}

	public void initiateColorEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.pager_editor_layout, editorHolder);
		editorTitle.setText(getResources().getText(R.string.p_color));
		List<ColorContainer> colorList = new ArrayList<>(wallColorList);
		colorList.addAll(stockColorList);
		final ViewPager pager = (ViewPager) editorHolder.findViewById(R.id.pager);
		ColorPagerAdapter adapter = new ColorPagerAdapter(this, colorList, false);
		pager.setAdapter(adapter);
		// Every color page is kept alive so adapter.getLayout can return any swatch for resizing.
		pager.setOffscreenPageLimit(colorList.size());
		final OnPageChangeListener listener = getColorListener(colorList, adapter, false);
		pager.addOnPageChangeListener(listener);
		// Reset restores only the color; a gradient turned off by picking a color stays off.
		resetView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // reset
			{
				currentLayer.setColor(currentLayerResetCopy.getColor());
				refreshView();
				initiateColorEditor(view);
			}
		});
		// Same -1 handling and posted selection as in the shape editor.
		final int selectedPos = Commons.flattenNegValues(colorList.indexOf(new ColorContainer(currentLayer.getColor())));
		pager.setCurrentItem(selectedPos);
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				listener.onPageSelected(selectedPos);
			}
		});
	}

	public void initiateRotationEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.rotation_editor_layout, editorHolder);
		resetView.setVisibility(View.GONE); // no reset here: it would run the previous editor's one
		editorTitle.setText(getResources().getText(R.string.p_rotation));
		ImageView rotateBtn = (ImageView) editorHolder.findViewById(R.id.rotate_btn);
		final View seekMinText = editorHolder.findViewById(R.id.seek_min_text);
		final View seekMaxText = editorHolder.findViewById(R.id.seek_max_text);
		final View seekMinImg = editorHolder.findViewById(R.id.seek_min_img);
		final View seekMaxImg = editorHolder.findViewById(R.id.seek_max_img);
		// Two modes share one slider: rotation speed in tenths while rotating, or a fixed angle
		// otherwise.
		int max = 0, min = 0, progress = 0;
		if (currentLayer.getRotation().isRotate())
		{
			rotateBtn.setColorFilter(ContextCompat.getColor(ctx, R.color.accent));
			seekMinText.setVisibility(View.GONE);
			seekMaxText.setVisibility(View.GONE);
			seekMinImg.setVisibility(View.VISIBLE);
			seekMaxImg.setVisibility(View.VISIBLE);
			// The speed range -2.0 to 2.0 is stored as -20 to 20, so a speed of 1.5 gives progress
			// 15 and slider position 35 of 40.
			min = -20;
			max = 20;
			progress = (int) (currentLayer.getRotation().getRotationSpeed() * 10); // to take rate as decimal values
		}
		else
		{
			rotateBtn.setColorFilter(ContextCompat.getColor(ctx, R.color.primary));
			seekMinText.setVisibility(View.VISIBLE);
			seekMaxText.setVisibility(View.VISIBLE);
			seekMinImg.setVisibility(View.GONE);
			seekMaxImg.setVisibility(View.GONE);
			min = RendererProp.MIN_ROTATION_ANGLE;
			max = RendererProp.MAX_ROTATION_ANGLE;
			progress = currentLayer.getRotation().getRotationAngle();
		}
		SeekBar seekBar = (SeekBar) editorHolder.findViewById(R.id.seekbar);
		final int minVal = min;
		// The slider always starts at 0, so values are shifted by min; an angle equal to
		// MIN_ROTATION_ANGLE sits at position 0.
		seekBar.setMax(max - min);
		seekBar.setProgress(progress - min);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser)
			{
				if (currentLayer.getRotation().isRotate())
				{
					// Position p gives speed (p - 20) / 10; position 20 would give 0, which is
					// replaced by 0.2.
					float speed = (progress + minVal) / 10f;
					if (speed == 0)
					{ // avoid 0 rate
						speed = 0.2f;
					}
					currentLayer.getRotation().setRotationSpeed(speed);
				}
				else
				{
					currentLayer.getRotation().setRotationAngle(progress + minVal);
				}
				refreshView();
			}
		});
		editorHolder.findViewById(R.id.rotate_btn).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Toggles between rotating and fixed, then rebuilds the editor so the slider
				// switches range and icons.
				currentLayer.getRotation().setRotate(!currentLayer.getRotation().isRotate());
				refreshView();
				initiateRotationEditor(view);
			}
		});
	}

	public void initiateGradientEditor(final View view)
	{
		resetViews(view);
		addViewWithAnimation(R.layout.gradient_editor_layout, editorHolder);
		resetView.setVisibility(View.GONE);
		editorSwitch.setVisibility(View.VISIBLE);
		editorTitle.setText(getResources().getText(R.string.p_gradient));
		// The switch is set before the gradient listener is attached below, and the previous
		// editor's listener is dropped first, so this call goes through no listener.
		editorSwitch.setOnCheckedChangeListener(null);
		editorSwitch.setChecked(currentLayer.getGradient().isEnabled());
		((GradientDrawable) findViewById(R.id.start_color_sel).getBackground()).setColor(currentLayer.getGradient().getStartColor());
		findViewById(R.id.start_color_sel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // show start color picker
			{
				// Opens a circular color wheel without an alpha slider; Done stores the start
				// color and rebuilds the editor so the swatch and strip update.
				ColorPickerDialogBuilder.with(EditVizActivity.this)
						.initialColor(currentLayer.getGradient().getStartColor()).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
						.showColorEdit(true).density(12).setColorEditTextColor(R.color.primary2).showAlphaSlider(false)
						.setPositiveButton(R.string.btn_done, new ColorPickerClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors)
							{
								currentLayer.getGradient().setStartColor(selectedColor);
								refreshView();
								initiateGradientEditor(view);
							}
						}).build().show();
			}
		});
		((GradientDrawable) findViewById(R.id.end_color_sel).getBackground()).setColor(currentLayer.getGradient().getEndColor());
		findViewById(R.id.end_color_sel).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) // show end color picker
			{
				// Same picker for the end color; Done stores it and rebuilds the editor.
				ColorPickerDialogBuilder.with(EditVizActivity.this).initialColor(currentLayer.getGradient().getEndColor())
						.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).showColorEdit(true).density(12)
						.setColorEditTextColor(R.color.primary2).showAlphaSlider(false)
						.setPositiveButton(R.string.btn_done, new ColorPickerClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors)
							{
								currentLayer.getGradient().setEndColor(selectedColor);
								refreshView();
								initiateGradientEditor(view);
							}
						}).build().show();
			}
		});
		// The strip previews the gradient from start color on the left to end color on the right.
		findViewById(R.id.gradient_strip).setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { currentLayer.getGradient().getStartColor(), currentLayer.getGradient().getEndColor() }));
		// The overlay covers the controls while the gradient is off; resetViews has already hidden
		// it for the enabled case.
		if (!editorSwitch.isChecked())
		{
			disablerView.setVisibility(View.VISIBLE);
		}
		editorSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				currentLayer.getGradient().setEnabled(isChecked);
				if (isChecked)
				{
					disablerView.setVisibility(View.GONE);
				}
				else
				{
					disablerView.setVisibility(View.VISIBLE);
				}
				refreshView();
			}
		});
	}

	private void refreshView()
	{
		// Posted to the preview's queue so the redraw runs on the UI thread after the current
		// work; it draws every layer, not only the current one.
		appVizView.post(new Runnable()
		{

			@Override
			public void run()
			{
				appVizView.refresh(rBeanWrapper.getRenderData());
			}
		});
	}

	/**
	 * 
	 * @return Getting stock colors supported by app.
	 */
	private List<ColorContainer> getStockColorList()
	{
		List<ColorContainer> colorList = new ArrayList<>();
		int index = 0;
		// Each stock color is labelled with the stock-color text.
		for (int color : RendererProp.STOCK_COLORS_ARRAY)
		{
			ColorContainer container = new ColorContainer();
			container.setColorSource(getResources().getString(R.string.color_from_stock));
			container.setColor(color);
			// Only the first stock entry is flagged as the first item.
			if (index == 0) // highlighting the item
			{
				container.setFirstItem(true);
			}
			colorList.add(container);
			++index;
		}
		// A final white entry labelled with the picker text stands for the custom color picker.
		ColorContainer drawIcCont = new ColorContainer();
		drawIcCont.setColor(Color.WHITE); // entry for the custom color picker
		drawIcCont.setColorSource(getResources().getString(R.string.color_pick));
		colorList.add(drawIcCont);

		return colorList;
	}

	private void initiateRendererData(DesignData rBeanWrapper)
	{
		// Missing data is filled in step by step: a null wrapper, a null list, then an empty list
		// with one default-shape layer, so a current layer always exists.
		if (rBeanWrapper == null)
		{
			rBeanWrapper = new DesignData();
		}
		this.rBeanWrapper = rBeanWrapper;
		if (rBeanWrapper.getRenderData() == null)
		{
			rBeanWrapper.setRenderData(new ArrayList<RendererBean>());
		}
		if (rBeanWrapper.getRenderData().size() == 0)
		{
			rBeanWrapper.getRenderData().add(new RendererBean(RendererProp.DEFAULT_SHAPE_ID));
		}
		currentLayer = rBeanWrapper.getRenderData().get(0);
		// Reset buttons restore values from the current layer's reset copy, taken here and again
		// when the layers screen picks the current layer. Back navigation compares all layers
		// against their copies taken here to detect unsaved changes.
		currentLayerResetCopy = currentLayer.clone();
		renderDataResetCopy = new ArrayList<>();
		for (RendererBean layer : rBeanWrapper.getRenderData())
		{
			renderDataResetCopy.add(layer.clone());
		}
		// Built here, once per activity, after the design is loaded.
		stockColorList = getStockColorList();
	}

	public void finishActivity(View view)
	{
		// List equals compares layer by layer through RendererBean.equals. With changes, the first
		// back press shows the confirmation, and a second press while it is shown finishes without
		// saving.
		if (!rBeanWrapper.getRenderData().equals(renderDataResetCopy) && (confirmSnack == null || !confirmSnack.isShown()))
		{
			showBackConfirmation();
		}
		else
		{
			finish();
		}
	}

	private void resetViews(View newSelectedView)
	{
		if (currentView != null)
		{
			// The previous parameter view gets its click-feedback background back, and the new one
			// is highlighted.
			currentView.setBackgroundResource(R.drawable.parameter_layout_click_feedback);
		}
		newSelectedView.setBackgroundResource(R.color.primaryLight);
		// Defaults for every editor: reset visible, switch and overlay hidden; the switch-based
		// editors change these afterwards.
		resetView.setVisibility(View.VISIBLE);
		editorSwitch.setVisibility(View.GONE);
		disablerView.setVisibility(View.GONE);
		currentView = newSelectedView;
	}

	/** Invokes the layer editing activity for the {@link RendererBean}s */
	public void openEditLayers(View view)
	{
		Intent intent = new Intent(ctx, ReorderVizActivity.class);
		intent.putExtra("wrapperObj", rBeanWrapper);
		// Passes the current layer's index so the layers screen can return which layer to edit.
		intent.putExtra("currentPos", rBeanWrapper.getRenderData().indexOf(currentLayer));
		startActivityForResult(intent, EDIT_LAYERS_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case EDIT_LAYERS_REQUEST_CODE:
					// The returned wrapper replaces the current one, and the layer is picked again
					// by index, falling back to 0. Editors opened after this act on the returned
					// objects, and reset restores the picked layer as it is now.
					rBeanWrapper = (DesignData) data.getSerializableExtra("wrapperObj");
					currentLayer = rBeanWrapper.getRenderData().get(data.getIntExtra("currentPos", 0));
					currentLayerResetCopy = currentLayer.clone();
					// Clicks the last parameter view again after 200 ms so its editor is rebuilt
					// against the returned objects.
					if (currentView != null)
					{
						handler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								currentView.performClick();
							}
						}, 200);
					}
					// rotation is only offered for circular designs
					if (Commons.isCircularDesign(currentLayer.getShape()))
					{
						findViewById(R.id.rotation_editor_item).setVisibility(View.VISIBLE);
					}
					else
					{
						findViewById(R.id.rotation_editor_item).setVisibility(View.GONE);
					}
					refreshView();
					break;
				case GO_PRO_CODE:
					// Returning from the pro screen rebuilds the open editor the same way.
					if (currentView != null)
					{
						handler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								currentView.performClick();
							}
						}, 200);
					}
					break;
			}
		}
	}

	/**
	 * Holds the activity through a weak reference, so queued messages and runnables do not keep it
	 * strongly reachable.
	 */
	private static class AppHandler extends Handler
	{
		private final WeakReference<EditVizActivity> activity;

		public AppHandler(EditVizActivity activity)
		{
			this.activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			EditVizActivity activity = this.activity.get();

			super.handleMessage(msg);
			switch (msg.what)
			{
				case SAVE_RENDERER_UI_KEY:
					// A successful save puts the design in the result; the activity finishes
					// whatever the status.
					if (msg.getData().getBoolean("saveStatus"))
					{
						Intent intent = new Intent();
						intent.putExtra("wrapperObj", activity.rBeanWrapper);
						activity.setResult(RESULT_OK, intent);
					}
					activity.finish();
					break;
			}
		}
	}

	/** Saves the {@link RendererBean} to the local database */
	public void saveRenderer(View view)
	{
		DatabaseUtil util = new DatabaseUtil(ctx);
		boolean status = false, isAdd = false;
		if (rBeanWrapper != null)
		{
			final CreationBean bean = new CreationBean();
			bean.setUpdatedTime(System.currentTimeMillis());
			bean.setRenderData(rBeanWrapper.getRenderData());
			// A null updateKey means a new creation is added; otherwise the key is parsed as the
			// local id of the creation to update.
			if (updateKey == null)
			{
				status = util.addCreation(bean);
				isAdd = true;
			}
			else
			{
				try
				{
					// A key that does not parse leaves the local id unset, and the update is still
					// attempted.
					bean.setLocalId(Long.valueOf(updateKey));
				}
				catch (Exception ex)
				{
				}
				status = util.updateCreation(bean);
			}
		}
		// Storing the touch status
		settings.setBool("CREATION_TOUCHED", status);
		Intent intent = new Intent();
		// The pro flag is recomputed from all layers before the design is returned.
		rBeanWrapper.setPro(Commons.isPro(rBeanWrapper.getRenderData(), ctx));
		intent.putExtra("wrapperObj", rBeanWrapper);
		// The caller receives the design, whether the save succeeded, and whether it was an
		// addition.
		intent.putExtra("saveStatus", status);
		intent.putExtra("isAddition", isAdd);
		intent.putExtra("result", SAVE_RENDERER_UI_KEY);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** A UI confirmation is shown for the back navigation */
	private void showBackConfirmation()
	{
		// Short snackbar whose action finishes without saving.
		confirmSnack = Snackbar.make(findViewById(R.id.edit_viz_layout), R.string.back_confirm_message, Snackbar.LENGTH_SHORT)
				.setAction(R.string.back_confirm_action, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				});
		confirmSnack.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.primary));
		confirmSnack.show();
	}

	/** Hides the back navigation UI confirmation */
	private void hideBackConfirmation()
	{
		if (confirmSnack != null && confirmSnack.isShown())
		{
			confirmSnack.dismiss();
		}
	}

	/** A UI confirmation is shown for the Pro shape selection */
	private void showGoProSnack()
	{
		// The action opens the pro screen for a result, so returning rebuilds the open editor
		// through onActivityResult.
		goProSnack = Snackbar.make(findViewById(R.id.edit_viz_layout), R.string.go_pro_snack_msg, Snackbar.LENGTH_SHORT)
				.setAction(R.string.pro_action_label, new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(ctx, GoProActivity.class);
						startActivityForResult(intent, GO_PRO_CODE);
						overridePendingTransition(R.anim.move_in_from_bottom, 0);
					}
				});
		goProSnack.getView().setBackgroundColor(ContextCompat.getColor(ctx, R.color.primary));
		goProSnack.show();
	}

	/** Hides the Pro shape selection confirmation UI */
	private void hideGoProSnack()
	{
		if (goProSnack != null && goProSnack.isShown())
		{
			goProSnack.dismiss();
		}
	}

	public void handleColorPicker(boolean forGlow, int androidColor)
	{
		// Applies a custom color to the glow or to the layer color; unlike the pager listener, it
		// leaves the gradient flag and color source unchanged.
		if (forGlow)
		{
			currentLayer.getGlow().setColor(androidColor);
		}
		else
		{
			currentLayer.setColor(androidColor);
		}
		refreshView();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Back goes through finishActivity so the unsaved-change check applies; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishActivity(null);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void switchBgColor(View colorBarLayout)
	{
		// The first call applies the primary color, the next one transparent, and so on.
		int colorId = isBgTransparent ? R.color.primary : android.R.color.transparent;
		isBgTransparent = !isBgTransparent;
		colorBarLayout.setBackgroundColor(ContextCompat.getColor(ctx, colorId));
		Commons.circularReveal(colorBarLayout);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (randData != null)
		{
			// Unlinks the preview from the shared generator that onResume linked it to.
			randData.unlinkView(appVizView);
		}
	}
}
