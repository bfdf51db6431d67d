/*
 * Feeds a list view with invitation rows, each showing the invitee's name and the confirm date as
 * year-month-day. Data arrives whole through setRecordList or page by page through the two refresh
 * methods. All of them write the same recordList that getCount, getItem and getView read.
 * totalCount is set by the caller and lets hasNext compare it with the number of rows held.
 */
package com.obreto.netops.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obreto.netops.app.R;
import com.obreto.netops.app.model.InviteRecord;
import com.obreto.netops.app.model.InviteRecordList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class InviteRecordAdapter extends BaseAdapter {
    /**
     * Null until data arrives; every reader treats null as an empty list.
     */
    private List<InviteRecord> recordList;

    private Context context;
    private LayoutInflater inflater;
    /**
     * One formatter shared by every row rather than built on each getView call.
     */
    private SimpleDateFormat sdf;
    private int totalCount = 0;

    public InviteRecordAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
    }

    public void setRecordList(InviteRecordList inviteRecordList) {
        if (inviteRecordList != null) {
            this.recordList = inviteRecordList.getInviteRecordList();
        } else {
            recordList = null;
        }
    }

    @Override
    public int getCount() {
        return recordList != null ? recordList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return recordList != null ? recordList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (recordList != null) {
            InviteRecord inviteRecord = recordList.get(position);
            ViewHolder viewHolder;
            // A row is inflated and its two text views cached in a ViewHolder tag only when no
            // recycled view is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_invite_record, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.userInfo = (TextView) convertView.findViewById(R.id.invite_user);
                viewHolder.inviteDate = (TextView) convertView.findViewById(R.id.invite_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String userName = inviteRecord.getInviteeName();
            // A null or empty name clears the text, so a recycled row does not show the name of
            // an earlier record.
            if (userName != null && !userName.isEmpty()) {
                viewHolder.userInfo.setText(userName);
            } else {
                viewHolder.userInfo.setText("");
            }
            // The date is rewritten on every bind, so a recycled row does not keep an earlier
            // date.
            viewHolder.inviteDate.setText(sdf.format(inviteRecord.getConfirmDate()));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView userInfo;
        private TextView inviteDate;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean hasNext() {
        // A negative total means no more pages; otherwise more remain while fewer rows are held
        // than the total, e.g. 20 held of 35 gives true and 35 of 35 gives false.
        return totalCount < 0 ? false : getCount() < totalCount;
    }

    /**
     * Appends a non-empty page to the held rows without any duplicate check, creating the list
     * first when none is held; a null or empty page adds nothing.
     */
    public void pullDownRefreshData(InviteRecordList inviteRecordList) {
        if (recordList != null) {
            if (inviteRecordList != null && inviteRecordList.getInviteRecordList() != null && inviteRecordList.getInviteRecordList().size() > 0) {
                recordList.addAll(inviteRecordList.getInviteRecordList());
            }
        } else {
            recordList = new ArrayList<InviteRecord>();
            if (inviteRecordList != null && inviteRecordList.getInviteRecordList() != null && inviteRecordList.getInviteRecordList().size() > 0) {
                recordList.addAll(inviteRecordList.getInviteRecordList());
            }
        }

    }

    /**
     * Appends only records whose invitee id is not already held, comparing each incoming item with
     * every held row; added items join recordList at once, so an id repeated inside the same page
     * is kept once.
     */
    public void pullUpRefreshData(InviteRecordList inviteRecordList) {
        if (recordList == null) {
            recordList = new ArrayList<InviteRecord>();
        }

        if (inviteRecordList != null) {
            List<InviteRecord> recordList1 = inviteRecordList.getInviteRecordList();
            for (InviteRecord item : recordList1) {
                long id1 = item.getInviteeId();
                boolean isExist = false;
                for (int i = 0; i < recordList.size(); i++) {
                    if (recordList.get(i).getInviteeId() == id1) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    recordList.add(item);
                }

            }
        }
    }


    /**
     * Returns the held list itself, or null before any data.
     */
    public List<InviteRecord> getTotalData() {
        return recordList;
    }

}
