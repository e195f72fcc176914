package com.ixtevan.muviz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ixtevan.muviz.R;
import com.ixtevan.muviz.activity.adapter.ReorderListAdapter;
import com.ixtevan.muviz.dataholder.DesignData;
import com.ixtevan.muviz.view.renderer.data.RendererBean;
import com.ixtevan.muviz.view.renderer.data.RendererProp;

import java.util.List;

/**
 * Lists the layers of a design: select one, add one (up to {@link RendererProp#MAX_LAYERS}),
 * delete or move one up. The design and the selected layer's index go back to the editor.
 */
public class ReorderVizActivity extends AppActivity
{
	private DesignData rBeanWrapper;

	private List<RendererBean> layers;

	private ReorderListAdapter adapter;

	private View addLayerView;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_reorder_viz);
		rBeanWrapper = (DesignData) getIntent().getSerializableExtra("wrapperObj");
		layers = rBeanWrapper.getRenderData();
		int currentPos = getIntent().getIntExtra("currentPos", 0);
		// Only one layer carries the selection mark, whatever came in with the design.
		for (RendererBean bean : layers)
		{
			bean.setSelected(false);
		}
		addLayerView = findViewById(R.id.add_layer_btn);
		adapter = new ReorderListAdapter(layers, this);
		((ListView) findViewById(R.id.reorder_list)).setAdapter(adapter);
		adapter.updateData(layers, layers.get(currentPos));
		updateAddView();
	}

	/** Adds a default layer, which becomes the selected one */
	public void addLayer(View view)
	{
		if (layers.size() < RendererProp.MAX_LAYERS)
		{
			RendererBean bean = new RendererBean(RendererProp.DEFAULT_SHAPE_ID);
			layers.add(bean);
			adapter.updateData(layers, bean);
			updateAddView();
		}
	}

	/** Removes a layer; when it was the selected one, the layer above it (or the first) is selected */
	public void handleDelete(RendererBean bean, int position)
	{
		layers.remove(position);
		RendererBean selected = adapter.getCurrentlySelected();
		if (selected == bean)
		{
			selected = layers.get(Math.max(position - 1, 0));
		}
		adapter.updateData(layers, selected);
		updateAddView();
	}

	/** Moves a layer one place up; the first one goes to the bottom */
	public void moveUp(int position)
	{
		RendererBean bean = layers.remove(position);
		layers.add(position == 0 ? layers.size() : position - 1, bean);
		adapter.updateData(layers, adapter.getCurrentlySelected());
	}

	private void updateAddView()
	{
		addLayerView.setVisibility(layers.size() < RendererProp.MAX_LAYERS ? View.VISIBLE : View.GONE);
	}

	/** Returns the design and the selected layer's index to the editor */
	public void finishActivity(View view)
	{
		int currentPos = 0;
		for (int i = 0; i < layers.size(); i++)
		{
			// by identity: two layers may hold the same values
			if (layers.get(i) == adapter.getCurrentlySelected())
			{
				currentPos = i;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("wrapperObj", rBeanWrapper);
		intent.putExtra("currentPos", currentPos);
		setResult(RESULT_OK, intent);
		finish();
	}
}
