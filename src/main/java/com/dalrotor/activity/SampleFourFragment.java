/*
 * Builds the contact form and sends it through ServicesData.SendData when the send button is
 * tapped. The form's text is read at the moment of the click, not when the view is made. The
 * service is looked up by the static index service, which ServicesActivity sets from the list.
 */
package com.dalrotor.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrotor.asyncs.ServicesData;
import com.dalrotor.zenenergy.R;

/**
 * The contact form for the service chosen in the services list: name, e-mail, date and message.
 */
public class SampleFourFragment extends Fragment {

	/**
	 * Set to the hosting activity on each onCreateView and passed to SendData.
	 */
	public static Context c;
	public static View sendSpinner;
	/** The chosen service's position in ServicesData's lists. */
	public static int service = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		c = getActivity();
		sendSpinner = view.findViewById(R.id.send_spinner);
		final EditText name = (EditText) view.findViewById(R.id.form_name);
		final EditText email = (EditText) view.findViewById(R.id.form_email);
		final EditText date = (EditText) view.findViewById(R.id.form_date);
		final EditText message = (EditText) view.findViewById(R.id.form_message);
		view.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// service must be a valid index into ServicesData.serviceId and serviceTitle.
				// ServicesActivity keeps it so by resetting it to 0 after loading and by setting
				// it on each row click.
				new ServicesData().SendData(name.getText().toString(), email.getText().toString(),
						date.getText().toString(), message.getText().toString(),
						ServicesData.serviceId.get(service), ServicesData.serviceTitle.get(service),
						getString(R.string.services), c);
			}
		});
		return view;
	}
}
