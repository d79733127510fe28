/*
 * Shows a paged list of zero-price trial goods for one class id, fetched by POST from the server's
 * free_index endpoint. onCreateView builds the pull-to-refresh list, sends the first page request
 * and binds an adapter over zeroList, which every successful reply appends to. When the last item
 * becomes visible, a GetDataTask asks for the next page, and the loading flag keeps a second
 * request from starting while one is out. Tapping a row passes that row's free_id to the detail
 * screen.
 */
package com.galvoza.b2b2c2016.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;
import com.galvoza.b2b2c2016.adapter.FreeGoodsListAdapter;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshBase;
import com.galvoza.b2b2c2016.pulltorefresh.PullToRefreshListView;
import com.galvoza.b2b2c2016.utils.MySingleRequestQueue;
import com.galvoza.b2b2c2016.volley.NormalPostRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description: 0元试用列表Fragment
 * </p>
 */
public class FreeListFragment extends Fragment {
	private BaseActivity mActivity;
	private ViewGroup rootView;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private FreeGoodsListAdapter mAdapter;
	private List<Map> zeroList;
	private Bundle bundle;
	/**
	 * Offset of the next page to request; with selectCount of 20 it goes 0, 20, 40 as replies
	 * arrive.
	 */
	private int beginCount = 0;
	private int selectCount = 20;
	// true while a page request is out, so that its offset is not asked for twice
	private boolean loading;

	/**
	 * The class id is kept in the arguments bundle, and onCreateView reads it back before each
	 * request.
	 */
	public static Fragment getInstance(String class_id) {
		Fragment fragment = new FreeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("class_id", class_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_listview_order, container, false);
		mActivity = (BaseActivity) getActivity();
		zeroList = new ArrayList<Map>();
		bundle = getArguments();
		// The dialog stays up until either request callback hides it, with 0 on success and 1 on
		// error.
		mActivity.showProcessDialog();
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.listview);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// 使用AsyncTask来请求网络数据
						if (!loading) {
							loading = true;
							new GetDataTask().execute();
						}
					}
				});
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The request is only queued here; its callbacks run later, and they use mAdapter, which
		// is set on the next lines.
		getZeroUse(bundle.getString("class_id"));
		mAdapter = new FreeGoodsListAdapter(mActivity, zeroList);
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The click position is shifted down by one, so position 1 reads zeroList entry 0.
				bundle.putString("id",
						"" + zeroList.get((position - 1)).get("free_id"));
				mActivity.go_zero_use_detail(bundle);

			}
		});

		return rootView;
	}

	@SuppressWarnings("unchecked")
	private void getZeroUse(String class_id) {
		// The first page also sets the flag, so the last-item listener cannot queue the same
		// offset again.
		loading = true;
		Map paraMap = new HashMap();
		paraMap.put("class_id", class_id);
		paraMap.put("begincount", beginCount);
		paraMap.put("selectcount", selectCount);
		RequestQueue mRequestQueue = MySingleRequestQueue
				.getInstance(mActivity).getRequestQueue();
		Request<JSONObject> mJsonObjectRequest = new NormalPostRequest(
				mActivity, mActivity.getAddress() + "/app/free_index.htm",
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject props) {
						JSONArray arr;
						try {
							// A missing free_list or field throws and is ignored: rows added
							// before the failure stay, and the rest of the callback still runs.
							arr = props.getJSONArray("free_list");

							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								Map map = new HashMap();
								map.put("free_count", obj.get("free_count"));
								map.put("free_name", obj.get("free_name"));
								map.put("free_price", obj.get("free_price"));
								map.put("free_acc", obj.get("free_acc"));
								map.put("free_id", obj.get("free_id"));
								zeroList.add(map);
							}
						} catch (Exception e) {

						}
						mPullRefreshListView.onRefreshComplete();
						// The empty view appears only when the first page yields no rows; a later
						// empty page leaves the list showing.
						if (beginCount == 0 && mAdapter.getCount() == 0) {
							rootView.findViewById(R.id.nodata).setVisibility(
									View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						} else {
							mPullRefreshListView.setVisibility(View.VISIBLE);
							rootView.findViewById(R.id.nodata).setVisibility(
									View.GONE);
						}
						// The offset advances even when a page returns fewer than selectCount
						// rows.
						beginCount = beginCount + selectCount;
						loading = false;
						mActivity.hideProcessDialog(0);
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On error beginCount is left unchanged, so the next last-item event asks
						// for the same offset again.
						loading = false;
						mActivity.hideProcessDialog(1);
					}
				}, paraMap);
		mRequestQueue.add(mJsonObjectRequest);
	}

	/**
	 * 加载下一页数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			String[] mStrings = {};
			// This only adds the request to the shared queue; the reply comes through getZeroUse's
			// listeners, and the empty array returned here goes unused.
			getZeroUse(bundle.getString("class_id"));
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);
		}
	}
}
