// Stands in for the desk clock demo (com.cn.daming.deskclock): the alarm list the health-tools menu opens; add an alarm, switch it on or off, delete it.
package com.cn.daming.deskclock;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fendato.magicwand_X.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeskClockMainActivity extends Fragment {

	private List<Alarms.Alarm> alarms = new ArrayList<Alarms.Alarm>();
	private AlarmAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarm_clock_cafard, container, false);
		view.findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addAlarm();
			}
		});
		ListView list = (ListView) view.findViewById(R.id.alarms_list);
		adapter = new AlarmAdapter();
		list.setAdapter(adapter);
		registerForContextMenu(list);
		reload();
		return view;
	}

	private void reload() {
		alarms = Alarms.load(getActivity());
		adapter.notifyDataSetChanged();
	}

	/** Asks for a time and sets an alarm at it. */
	private void addAlarm() {
		Calendar now = Calendar.getInstance();
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Alarms.add(getActivity(), hourOfDay, minute);
				reload();
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);
		Alarms.Alarm alarm = alarms.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(Alarms.format(alarm));
		menu.findItem(R.id.enable_alarm).setTitle(alarm.enabled ? R.string.disable_alarm : R.string.enable_alarm);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)) {
			return false;
		}
		final Alarms.Alarm alarm = alarms.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		if (item.getItemId() == R.id.enable_alarm) {
			Alarms.setEnabled(getActivity(), alarm.id, !alarm.enabled);
			reload();
			return true;
		}
		if (item.getItemId() == R.id.delete_alarm) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.delete_alarm)
					.setMessage(R.string.delete_alarm_confirm)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Alarms.delete(getActivity(), alarm.id);
							reload();
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			return true;
		}
		return false;
	}

	private class AlarmAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return alarms.size();
		}

		@Override
		public Object getItem(int position) {
			return alarms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return alarms.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_time, parent, false);
			final Alarms.Alarm alarm = alarms.get(position);
			((TextView) row.findViewById(R.id.digitalClock)).setText(Alarms.format(alarm));
			CheckBox onOff = (CheckBox) row.findViewById(R.id.clock_onoff);
			onOff.setOnCheckedChangeListener(null);
			onOff.setChecked(alarm.enabled);
			onOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Alarms.setEnabled(v.getContext(), alarm.id, ((CheckBox) v).isChecked());
					reload();
				}
			});
			return row;
		}
	}
}
