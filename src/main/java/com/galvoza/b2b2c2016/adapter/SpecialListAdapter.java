/*
 * Binds a list of maps to rows of the item layout, one row per entry. Each row shows the photo,
 * name, detail, price, coupon and a struck-through cost price, and a tap on a row opens that
 * entry's goods page through the activity. Row views are reused through a holder kept in the view
 * tag, so each bind overwrites every field it sets.
 */
package com.galvoza.b2b2c2016.adapter;

import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c2016.R;
import com.galvoza.b2b2c2016.activity.BaseActivity;

import java.util.List;
import java.util.Map;

public class SpecialListAdapter extends BaseAdapter {

  /**
   * Each entry must be a Map with photo, name, detail, price, coupon, costPrice and id keys; a
   * missing key makes the toString call throw a NullPointerException when the row binds.
   */
  List list;
  BaseActivity mActivity;

  public SpecialListAdapter(List list, BaseActivity mActivity) {
    this.list = list;
    this.mActivity = mActivity;
  }

  @Override
  public int getCount() {
    return list.size();
  }

  @Override
  public Object getItem(int position) {
    return list.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids stay stable only while the list order is unchanged.
    return position;
  }

  @SuppressWarnings("unchecked")
  @Override
  public View getView(final int i, View view, ViewGroup viewGroup) {
    Holder holder = null;
    Map map = (Map) list.get(i);
    // A new row is inflated and its child views are looked up once; a recycled row returns the
    // holder saved in its tag.
    if (view == null) {
      holder = new Holder();
      view = LayoutInflater.from(mActivity).inflate(R.layout.integralindexlistviewitem, null);
      holder.image = (SimpleDraweeView) view.findViewById(R.id.goods_icon);
      holder.item = (LinearLayout) view.findViewById(R.id.item);
      holder.name = (TextView) view.findViewById(R.id.goods_name);
      holder.content = (TextView) view.findViewById(R.id.goods_content);
      holder.price = (TextView) view.findViewById(R.id.goods_price);
      holder.coupon = (TextView) view.findViewById(R.id.goods_coupon);
      holder.add = (TextView) view.findViewById(R.id.add);
      holder.costprice = (TextView) view.findViewById(R.id.goods_costprice);
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }

    holder.image.setImageURI(Uri.parse(map.get("photo").toString()));
    holder.name.setText(map.get("name").toString());
    holder.content.setText(map.get("detail").toString());
    holder.price.setText(map.get("price").toString());
    holder.price.setText("￥" + map.get("price").toString());
    holder.add.setText("+");

    // Each bind sets a new listener that replaces the old one on a recycled row. The listener
    // reads the entry at position i again at click time, so if the list changes after binding, it
    // sends the id of whatever entry now sits at i.
    holder.item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Map map = (Map) list.get(i);
        mActivity.go_goods(map.get("id").toString());
      }
    });
    holder.coupon.setText("券" + map.get("coupon").toString());
    holder.costprice.setText(map.get("costPrice").toString());
    // The cost price is drawn crossed out.
    holder.costprice.getPaint().setFlags(holder.costprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    return view;
  }

  /**
   * Caches the row's child views so that getView skips findViewById on reused rows.
   */
  class Holder {
    private SimpleDraweeView image;
    private LinearLayout item;
    private TextView name;
    private TextView content;
    private TextView price;
    private TextView coupon;
    private TextView add;
    private TextView costprice;

  }
}
