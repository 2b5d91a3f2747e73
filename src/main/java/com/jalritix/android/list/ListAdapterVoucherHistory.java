/*
 * Implements ListAdapter by hand over a list of ListItemVoucherHistory entries, keeping its own
 * DataSetObserver registry. addItemStandar gives each new item the adapter's handler and its index
 * as id, then notifies every observer. getView fills a shared parent row layout with the trading
 * name, the offer title, the redeem date and a greyscale logo, plus a cherry or competition flag
 * and an exclusive marker. The action icon is always hidden. setHandler must be called before
 * items are added for them to receive the handler.
 */
package com.jalritix.android.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.R;

import java.util.ArrayList;
import java.util.Vector;

public class ListAdapterVoucherHistory implements ListAdapter {

 private Vector<DataSetObserver> mObservers = null;
 private ArrayList<ListItemVoucherHistory> array = null;
 private Handler handler;
 private LayoutInflater mInflater;

 public ListAdapterVoucherHistory(Context ctx) {
  this.mObservers = new Vector<DataSetObserver>();
  this.array = new ArrayList<ListItemVoucherHistory>();
  this.mInflater = LayoutInflater.from(ctx);
 }

 @Override
 public boolean areAllItemsEnabled() {
  return true;
 }

 @Override
 public boolean isEnabled(int position) {
  return true;
 }

 public void addItemStandar(ListItemVoucherHistory i) {
  i.setAdapterHandler(this.handler);
  // The id is the item's index at the moment it is added. Because this adapter only appends or
  // clears, the id always equals the item's current position, and after resetAdapter the ids start
  // again at 0.
  i.setId(this.array.size());
  this.array.add(i);
  this.notifyObservers();
 }

 public void addTitle(String text) {
 }

 @Override
 public int getCount() {
  return this.array.size();
 }

 @Override
 public Object getItem(int position) {
  // A position at or past the end yields null instead of throwing. A negative position still
  // throws from ArrayList.get.
  if (position < this.array.size())
   return this.array.get(position);
  else
   return null;
 }

 @Override
 public long getItemId(int position) {
  // Ids are positions. They stay stable because items are only appended or cleared all at once,
  // which matches hasStableIds returning true.
  return position;
 }

 @Override
 public int getItemViewType(int position) {
  return 0;
 }

 @Override
 public int getViewTypeCount() {
  return 1;
 }

 @Override
 public boolean hasStableIds() {
  return true;
 }

 @Override
 public boolean isEmpty() {
  return this.array.size()==0;
 }

 @Override
 public void registerDataSetObserver(DataSetObserver observer) {
  this.mObservers.add(observer);
 }

 @Override
 public void unregisterDataSetObserver(DataSetObserver observer) {
  this.mObservers.remove(observer);
 }

 /**
  * Calls onChanged on every registered observer synchronously on the calling thread.
  */
 public void notifyObservers() {
  for (DataSetObserver observer : this.mObservers) {
   observer.onChanged();
  }
 }

 public Handler getHandler() {
  return handler;
 }

 public void setHandler(Handler handler) {
  this.handler = handler;
 }

 public void resetAdapter() {
  // Clears the entries without calling notifyObservers, so the caller must notify once the list
  // has been refilled.
  this.array.clear();
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  ViewHolder holder;
  if (convertView == null) {
   convertView = this.mInflater.inflate(R.layout.venues_list_row_parent, null);
   holder = new ViewHolder();

   holder.logo = (ImageView) convertView.findViewById(R.id.list_parent_img_logo);
   holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
   holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
   // The tags text view is reused here to show the redeem date.
   holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
   holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
   holder.action = (ImageView) convertView.findViewById(R.id.list_parent_img_action);
   holder.flag = (ImageView) convertView.findViewById(R.id.list_parent_img_flag);
   holder.background=(RelativeLayout)convertView.findViewById(R.id.venues_list_row_parent);
   convertView.setTag(holder);
  } else {
   holder = (ViewHolder) convertView.getTag();
  }

  holder.distance.setHorizontallyScrolling(true);
  holder.company.setHorizontallyScrolling(true);
  // A light grey background sits behind the logo for the parts of the image that are transparent.
  holder.logo.setBackgroundColor(Color.parseColor("#f2f2f2"));
  holder.company.setText(this.array.get(position).getTradingName());
  holder.offer.setText(this.array.get(position).getOfferTitle());
  holder.distance.setText(this.array.get(position).getDateReedem());
  // The logo is converted to greyscale on every bind, not just once per item.
  holder.logo.setImageDrawable(BaseUtils.convertToGrayscale(this.array.get(position).getImage()));
  holder.action.setVisibility(View.GONE);
  // Cherry points take precedence over competition. The flag is hidden explicitly in the last
  // branch, because a recycled row may still show an old flag.
  if (array.get(position).isCherryPoints()) {
   holder.flag.setBackgroundResource(R.drawable.cherry_flag);
   holder.flag.setVisibility(View.VISIBLE);
  } else if (array.get(position).isCompetition()) {
   holder.flag.setBackgroundResource(R.drawable.competition_flag);
   holder.flag.setVisibility(View.VISIBLE);
  } else {
   holder.flag.setVisibility(View.GONE);
  }
  if (this.array.get(position).isExclusive())
   holder.exclusive.setVisibility(View.VISIBLE);
  else
   holder.exclusive.setVisibility(View.GONE);
  return convertView;
 }

 static class ViewHolder {
  ImageView logo;

  TextView offer;
  TextView company;
  TextView distance;
  TextView exclusive;
  ImageView action;
  ImageView flag;
  RelativeLayout background;
 }

}
