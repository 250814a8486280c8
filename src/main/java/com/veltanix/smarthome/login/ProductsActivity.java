/*
 * Lets the user pick a product family from a two-column grid of tiles. onCreate builds one
 * ProductViewModel per offered product and hands them to ProductAdapter, which binds each model to
 * a ProductTile by registering the tile as the model's observer. Tapping a tile stores the model's
 * state as the gateway and returns to LoginActivity with CLEAR_TOP, whose onResume applies it.
 * ICS1000 is not offered in this grid.
 */
package com.veltanix.smarthome.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.ThemeType;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.SimpleObservable;
import com.veltanix.smarthome.commons.utils.SharedData;
import com.veltanix.smarthome.commons.utils.ViewUtils;
import com.veltanix.smarthome.commons.views.widgets.ProductTile;

import java.util.ArrayList;
import java.util.List;

public class ProductsActivity extends TraceableActivity {
	/**
	 * Describes one product tile; icon and name are resource ids. The constructor posts the model
	 * itself once all three fields are assigned.
	 */
	public static final class ProductViewModel extends SimpleObservable {
		public LoginActivity.State state;
		public int icon;
		public int name;

		public ProductViewModel(LoginActivity.State state, int icon, int name) {
			this.state = state;
			this.icon = icon;
			this.name = name;

			post(this);
		}
	}

	/**
	 * Binds models to tiles and uses the callback activity to return to the login screen.
	 */
	static final class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

		static final class ViewHolder extends RecyclerView.ViewHolder {
			public ProductTile view;
			ProductViewModel model;

			ViewHolder(ProductTile v) {
				super(v);
				view = v;
			}
		}

		private List<ProductViewModel> models;
		/**
		 * The activity used to start LoginActivity when a tile is tapped.
		 */
		ProductsActivity callback;

		@Override
		public final int getItemCount() {
			return models.size();
		}

		ProductAdapter(List<ProductViewModel> models, ProductsActivity callback) {
			this.models = models;
			this.callback = callback;
		}

		@Override
		public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			int margin = ViewUtils.getPixels(5f, context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			ProductTile tile = new ProductTile(context);
			tile.setLayoutParams(params);
			return new ViewHolder(tile);
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onBindViewHolder(final ViewHolder holder, int position) {
			final ProductViewModel model = models.get(position);
			if (holder.model != null) {
				holder.model.removeObserver(holder.view);
			}
			holder.model = model;
			model.addObserver(holder.view);
			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View unused) {
					ProductsActivity activity = callback;
					// The gateway is stored before LoginActivity starts, so its onResume reads the
					// new choice.
					new SharedData(activity).setGateway(model.state);
					Intent intent = new Intent(activity, LoginActivity.class);
					// Clear our own activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.overridePendingTransition(0, 0);
				}
			});
		}

		@Override
		public final void onViewRecycled(ViewHolder holder) {
			// Detaches the observer and listener so a pooled tile is neither updated by nor clicks
			// through to its old model.
			super.onViewRecycled(holder);

			if (holder.model != null) {
				holder.model.removeObserver(holder.view);
				holder.model = null;
			}

			holder.view.setOnClickListener(null);
		}
	}

	@Override
	public final ThemeType getThemeType() {
		return ThemeType.LOGIN;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account);

		// Two columns; with the three models below the grid has two rows, the second holding one
		// tile.
		RecyclerView.LayoutManager manager = new GridLayoutManager(this, 2);

		List<ProductViewModel> models = new ArrayList<>();
		models.add(new ProductViewModel(LoginActivity.State.ICS2000, R.drawable.article_ics_2000, R.string.ics_2000));
		models.add(new ProductViewModel(LoginActivity.State.Z1, R.drawable.article_z1, R.string.z1));
		models.add(new ProductViewModel(LoginActivity.State.IPCAM2000, R.drawable.article_ipcam_2000, R.string.cameras));

		ProductAdapter adapter = new ProductAdapter(models, this);

		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		// The model list never changes after creation, so the grid's size is fixed.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}
}
