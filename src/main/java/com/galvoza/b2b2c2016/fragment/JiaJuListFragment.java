/*
 * Shows a two-column grid of goods for one category id and fetches it by POST from the activity's
 * server address. The category id comes from the fragment arguments set by getInstance. onResume,
 * pull-to-refresh and load-more each clear goodsList and call init, which appends the parsed rows
 * to that list. The adapter is created on the first successful response and keeps a reference to
 * the same list, so later responses only need notifyDataSetChanged.
 */
package com.galvoza.b2b2c2016.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.priratix.recycleritemdecoration.ItemDecorations;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.utils.BasePtr;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiaJuListFragment extends Fragment {
	private ViewGroup rootView;
	private BaseActivity mActivity;
	private Bundle bundle;
	private List<Map> goodsList;
	private RecyclerView recyclerView;
	private JiaJuListAdapter adapter;
	private PtrFrameLayout ptrFrameLayout;
	/**
	 * start stays 1 for the whole life of the fragment; paging is done by growing length, not by
	 * moving start.
	 */
	private int start = 1;
	private int length = 16;
	private String class_id = "";

	public static Fragment getInstance(String class_id) {
		Fragment fragment = new JiaJuListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("class_id", class_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_listview_jiaju,
				container, false);
		// Casts to BaseActivity, so this fragment only works inside an activity of that type; that
		// activity supplies the server address, the dialogs and the goods navigation.
		mActivity = (BaseActivity) getActivity();
		goodsList = new ArrayList<Map>();
		bundle = getArguments();
		// getArguments is only set by getInstance, so creating the fragment any other way leaves
		// bundle null and this line throws.
		class_id = bundle.getString("class_id");
		recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		recyclerView.addItemDecoration(ItemDecorations.vertical(rootView.getContext())
				.type(0, R.drawable.divider_decoration_transparent_w5).create());
		ptrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptrLayout);
		ptrFrameLayout.disableWhenHorizontalMove(true);
		BasePtr.setPagedPtrStyle(ptrFrameLayout);
		// Both directions are handled: pulling down reloads the same page and pulling up reloads
		// everything with a bigger page size.
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
			@Override
			public void onLoadMoreBegin(PtrFrameLayout frame) {
				// Load-more refetches from the first item with four more rows instead of
				// requesting the next page: 16 rows become 20, then 24, and the list is rebuilt
				// from scratch each time.
				length += 4;
				goodsList.clear();
				init(class_id, start, length);
			}

			@Override
			public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
					View footer) {
				// Passes recyclerView instead of content, so the edge check looks at the list's
				// own scroll position.
				return super.checkCanDoLoadMore(frame, recyclerView, footer);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return super.checkCanDoRefresh(frame, recyclerView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				goodsList.clear();
				// Notifies before the request so the adapter never binds rows that were just
				// removed while the network call is pending.
				if (adapter != null) adapter.notifyDataSetChanged();
				init(class_id, start, length);
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.showProcessDialog();
		ptrFrameLayout.setPullToRefresh(false);
		goodsList.clear();
		// Runs on every resume, including returning from a goods page, and reuses the grown
		// length, so all rows loaded so far are fetched again.
		init(class_id, start, length);

	}

	/**
	 * The parameters shadow the fields of the same names; the request always sends id "1" together
	 * with the category id under the key "Ids".
	 */
	private void init(String class_id, int start, int length) {
		Map paraMap = new HashMap();
		paraMap.put("id", "1");
		paraMap.put("start", start);
		paraMap.put("length", length);
		paraMap.put("Ids", class_id);
		RequestQueue mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();
		Request<JSONObject> request = new NormalPostRequest(mActivity, mActivity.getAddress()
				+ "/app/beverage.htm", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				try {
					// Each entry of "list1" is copied into a map with six keys, which are the only
					// keys that onBindViewHolder reads.
					JSONArray arr = result.getJSONArray("list1");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						Map map = new HashMap();
						map.put("id", obj.get("id"));
						map.put("name", obj.get("name"));
						map.put("detail", obj.get("detail"));
						map.put("photo", obj.get("photo"));
						map.put("price", obj.get("price"));
						map.put("coupon", obj.get("coupon"));
						goodsList.add(map);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						ptrFrameLayout.refreshComplete();
					} else {
						adapter = new JiaJuListAdapter(goodsList, mActivity);
						recyclerView.setAdapter(adapter);
						ptrFrameLayout.refreshComplete();
					}
				} catch (Exception e) {
				}
				mActivity.hideProcessDialog(0);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path passes 1 to hideProcessDialog, while a parsed response passes 0.
				mActivity.hideProcessDialog(1);
				ptrFrameLayout.refreshComplete();
			}
		}, paraMap);
		mRequestQueue.add(request);
	}

	/**
	 * Holds the views of one grid cell, found once per inflated item so binding does not search
	 * the layout again.
	 */
	private class MyHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView drinkpic;
		TextView drinkprice;
		TextView drinkname;
		TextView detaile;
		LinearLayout jiajuitem;
		TextView coupon;

		public MyHolder(View itemView) {
			super(itemView);
			jiajuitem = (LinearLayout) itemView.findViewById(R.id.jiajuitem);
			coupon = (TextView) itemView.findViewById(R.id.coupon);
			drinkpic = (SimpleDraweeView) itemView.findViewById(R.id.iv_drinkpic);
			drinkprice = (TextView) itemView.findViewById(R.id.tv_drinkprice);
			drinkname = (TextView) itemView.findViewById(R.id.tv_drinkname);
			detaile = (TextView) itemView.findViewById(R.id.tv_drinkinfo);
		}
	}

	/**
	 * Reads the fragment's goodsList by reference, so clearing or appending in the fragment shows
	 * up on the next notify.
	 */
	private class JiaJuListAdapter extends RecyclerView.Adapter<MyHolder> {
		private List<Map> list;
		private BaseActivity mactivity;

		public JiaJuListAdapter(List<Map> list, BaseActivity mactivity) {
			this.list = list;
			this.mactivity = mactivity;
		}

		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mactivity).inflate(R.layout.item_jiaju_use,
					parent, false);
			return new MyHolder(view);
		}

		@Override
		public void onBindViewHolder(MyHolder holder, final int position) {
			BaseActivity.displayImage(list.get(position).get("photo").toString(),
					holder.drinkpic);
			holder.drinkname.setText(list.get(position).get("name").toString().trim() + "");
			String detile = list.get(position).get("detail").toString();
			// Detail text is only written when it is non-empty.
			if (!"".equals(detile) && detile != null) {
				holder.detaile.setText(detile);
			}
			// Price and coupon are shown with a prefix ("￥" and "券"); a price of 99 is shown as
			// "￥99".
			holder.drinkprice.setText("￥" + list.get(position).get("price"));
			holder.coupon.setText("券" + list.get(position).get("coupon").toString());
			holder.jiajuitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the goods page for the id of the row at the position this cell was
					// bound with.
					mactivity.go_goods(list.get(position).get("id").toString());
				}
			});
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
	}
}
