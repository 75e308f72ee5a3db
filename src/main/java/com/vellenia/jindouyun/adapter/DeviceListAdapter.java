/*
 * Feeds a ListView with found controllers: addDevice appends a device unless one with the same MAC
 * is already listed, and getView draws each row with Android's built-in two-line item layout, the
 * name on top and the MAC below.
 */
package com.vellenia.jindouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.jindouyun.bean.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device list: name and MAC of each controller found, each MAC once.
 */
public class DeviceListAdapter extends BaseAdapter {

    public List<Device> deviceList = new ArrayList<>();
    private Context context;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The MAC comparison ignores case, so "aa:bb" and "AA:BB" count as one device; a repeat
     * returns early without refreshing the list.
     */
    public void addDevice(Device device) {
        for (Device d : deviceList) {
            if (d.getMac().equalsIgnoreCase(device.getMac())) {
                return;
            }
        }
        deviceList.add(device);
        // Reached only when a row was really added, so the list redraws once per new device.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both TextViews, so inflating only when none is passed keeps
        // scrolling cheap.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Device device = deviceList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getMac());
        return convertView;
    }
}
