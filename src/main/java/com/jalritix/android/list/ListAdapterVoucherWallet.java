/*
 * Implements ListAdapter by hand over ListItemVoucherWallet entries, with its own DataSetObserver
 * registry that is notified whenever an item is added or removed. getView fills the shared parent
 * row layout with the offer title, the trading name, and an expiry text or an "EXPIRED" mark. It
 * also shows the logo or a placeholder image and a cherry or competition flag. The time and
 * exclusive markers come from the venue's first offer. The title and company text turn grey when
 * the offer is not available. Items can be removed, so ids are reported as unstable.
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
import android.widget.TextView;

import com.jalritix.android.R;

import java.util.ArrayList;
import java.util.Vector;

public class ListAdapterVoucherWallet implements ListAdapter {

 private Vector<DataSetObserver> mObservers = null;
 private ArrayList<ListItemVoucherWallet> array = null;
 private Handler handler;
 private Context context;
 private LayoutInflater mInflater;

 public ListAdapterVoucherWallet(Context ctx) {
  this.mObservers = new Vector<DataSetObserver>();
  this.array = new ArrayList<ListItemVoucherWallet>();
  this.context = ctx;
  this.mInflater = LayoutInflater.from(ctx);
 }

 public int getItemViewType(int position) {
  return 0;
 }

 public int getViewTypeCount() {
  return 1;
 }

 public boolean areAllItemsEnabled() {
  return true;
 }

 public boolean isEnabled(int position) {
  return true;
 }

 public void addItemStandar(ListItemVoucherWallet i) {
  i.setAdapterHandler(this.handler);
  // The id is the list size at the moment of adding. After removeItemStandar, the ids of later
  // items no longer match their positions.
  i.setId(this.array.size());
  this.array.add(i);
  this.notifyObservers();
 }

 public void removeItemStandar(int position) {
  // ArrayList.remove(int) shifts every later item down one position, and the observers are told so
  // the list redraws.
  this.array.remove(position);
  this.notifyObservers();
 }

 public void addTitle(String text) {
 }

 public int getCount() {
  return this.array.size();
 }

 public Object getItem(int position) {
  if (position < this.array.size())
   return this.array.get(position);
  else
   return null;
 }

 public long getItemId(int position) {
  // The id is the position, which shifts when an earlier item is removed. That is why hasStableIds
  // returns false.
  return position;
 }

 public boolean hasStableIds() {
  return false;
 }

 public boolean isEmpty() {
  return this.array.size()==0;
 }

 public void registerDataSetObserver(DataSetObserver observer) {
  this.mObservers.add(observer);
 }

 public void unregisterDataSetObserver(DataSetObserver observer) {
  this.mObservers.remove(observer);
 }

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
  this.array.clear();
 }

 public View getView(int position, View convertView, ViewGroup parent) {
  ViewHolder holder;
  if (convertView == null) {
   convertView = this.mInflater.inflate(R.layout.venues_list_row_parent, null);
   holder = new ViewHolder();

   holder.logo = (ImageView) convertView.findViewById(R.id.list_parent_img_logo);
   holder.offer = (TextView) convertView.findViewById(R.id.list_parent_txt_offer);
   holder.company = (TextView) convertView.findViewById(R.id.list_parent_txt_company);
   holder.distance = (TextView) convertView.findViewById(R.id.list_parent_txt_tags);
   holder.exclusive = (TextView) convertView.findViewById(R.id.list_parent_txt_exclusive);
   holder.time = (ImageView) convertView.findViewById(R.id.list_parent_img_time);
   holder.action = (ImageView) convertView.findViewById(R.id.list_parent_img_action);
   holder.flag = (ImageView) convertView.findViewById(R.id.list_parent_img_flag);

   convertView.setTag(holder);
  } else {
   holder = (ViewHolder) convertView.getTag();
  }
  holder.distance.setHorizontallyScrolling(true);
  holder.company.setHorizontallyScrolling(true);
  holder.offer.setText(this.array.get(position).getOfferTitle());
  holder.company.setText(this.array.get(position).getTradingName());
  // An empty validTill means the voucher has no expiry, so the text is cleared for a recycled row.
  // getValidTill must not return null here, because equals is called on it.
  if (!array.get(position).getValidTill().equals("")) {
   if (this.array.get(position).hasExpire()) {
    // An expired voucher shows the literal "EXPIRED" in red. Otherwise the localized prefix and
    // the date are shown in grey. Both branches set the colour, because rows are recycled.
    holder.distance.setText("EXPIRED");
    holder.distance.setTextColor(Color.RED);
   } else {
    holder.distance.setText(this.context.getResources().getString(R.string.ListAdapterVoucherWallet_expires) + " " + this.array.get(position).getValidTill());
    holder.distance.setTextColor(Color.parseColor("#888888"));
   }
  } else {
   holder.distance.setText("");
  }
  holder.logo.setBackgroundColor(Color.parseColor("#f2f2f2"));

  if (this.array.get(position).getImage() != null) {
   holder.logo.setImageDrawable(this.array.get(position).getImage());
  } else {
   holder.logo.setImageResource(R.drawable.no_img_yet);
  }
  // The time and exclusive markers come from the venue's first offer; with none they are hidden.
  if (this.array.get(position).getVenue().getFirstOffer() != null && this.array.get(position).getVenue().getFirstOffer().isTimeSensitive()) {
   holder.time.setVisibility(View.VISIBLE);
  } else {
   // INVISIBLE keeps the time icon's space, so the row layout does not shift. The exclusive marker
   // below uses GONE instead.
   holder.time.setVisibility(View.INVISIBLE);
  }
  if (this.array.get(position).getVenue().getFirstOffer() != null && this.array.get(position).getVenue().getFirstOffer().isExclusive()) {
   holder.exclusive.setVisibility(View.VISIBLE);
  } else {
   holder.exclusive.setVisibility(View.GONE);
  }
  holder.action.setVisibility(View.GONE);
  
  // Cherry points take precedence over competition, and the flag is hidden when neither applies.
  if (array.get(position).isCherryPoints()) {
   holder.flag.setBackgroundResource(R.drawable.cherry_flag);
   holder.flag.setVisibility(View.VISIBLE);
  } else if (array.get(position).isCompetition()) {
   holder.flag.setBackgroundResource(R.drawable.competition_flag);
   holder.flag.setVisibility(View.VISIBLE);
  } else {
   holder.flag.setVisibility(View.GONE);
  }
  // Both colours are set in each branch, so a recycled row never keeps the grey of an unavailable
  // offer.
  if (!array.get(position).isOfferAvailable()) {
   holder.offer.setTextColor(Color.GRAY);
   holder.company.setTextColor(Color.GRAY);
  } else {
   holder.offer.setTextColor(Color.BLACK);
   holder.company.setTextColor(Color.BLACK);
  }
  return convertView;
 }

 static class ViewHolder {
  ImageView logo;
  TextView offer;
  TextView company;
  TextView distance;
  TextView exclusive;
  ImageView time;
  ImageView action;
  ImageView flag;
 }

}
