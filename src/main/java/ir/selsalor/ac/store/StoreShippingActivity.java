/*
 * Shows the checkout shipping form, sends the order and opens payment. onCreate picks the customer
 * id and guest mode, then initOnline sends the bag's line items and gets form rules, saved
 * address, locations and order checks. On success, init builds the form and fills it. pay then
 * checks the form and fetches shipping methods, and the user picks a method and, when allowed,
 * pay-at-place or online. requestPay builds the billing model, sends the order, and hands a signed
 * payment request to a browser or StorePayActivity. The views assigned in init, data, locatioan
 * and is_guest are shared by all later steps, so pay only works after init has run.
 */
package ir.selsalor.ac.store;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import bejo.config.ServerConfig;
import bejo.config.crypto.ApiCallback;
import bejo.config.crypto.ApiUrls;
import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;
import bejo.jsonapi.PaymentPlace;
import bejo.jsonapi.Res.CheckOrder;
import bejo.jsonapi.Res.ResShippings;
import bejo.jsonapi.Res.ResUserOrderShipping;
import bejo.jsonapi.ShippingCost;
import bejo.woo.Res.Locatioan;
import bejo.woo.Res.OrderModels.BillingModel;
import bejo.woo.Res.OrderModels.FeeLine;
import bejo.woo.Res.OrderModels.LineItem;
import bejo.woo.Res.OrderModels.ResOrderResult;
import bejo.woo.Res.OrderModels.ShippingAddress;
import bejo.woo.Res.OrderModels.ShippingLine;
import bejo.woo.Res.State;
import bejo.woo.WcApi;

import com.google.gson.Gson;

import ir.selsalor.ac.Config;
import ir.selsalor.ac.Extensions;
import ir.selsalor.ac.Login;
import ir.selsalor.ac.LoginActivity;
import ir.selsalor.ac.R;
import ir.selsalor.ac.adapters.SelectDialogEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoreShippingActivity extends AppCompatActivity {
	/**
	 * Intent extra key under which callers pass the customer id read in onCreate.
	 */
	public class IntentKeys {
		public static final String CusttomerID = "CusttomerID";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The extra is read first; a VIEW intent below can replace it with the link's id.
		CusttomerID = Config.getIntentInt(this, IntentKeys.CusttomerID);

		progress = Config.getProgressDialog(this, R.string.waiting, true, false);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				StoreShippingActivity.this.finish();
			}
		});

		try {
			Intent intent = this.getIntent();
			// For a VIEW intent the id comes from the "id" query parameter of the data URI. A
			// missing or non-numeric id makes Integer.parseInt throw, and the catch closes the
			// activity before any request is made.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				final String query = intent.getDataString();
				if (query != null && query.length() >= 5) {
					Uri uri = Uri.parse(query);
					CusttomerID = Integer.parseInt(uri.getQueryParameter("id"));
				}
			}

		} catch (Exception e) {
			this.finish();
			return;
		}


		// An id of 0 puts the screen in guest mode, and the id is then replaced by -9898. Guest
		// mode drives the user name sent to the server, the skipped login check in pay, and the
		// saved guest address.
		is_guest = CusttomerID == 0;
		if (is_guest) CusttomerID = -9898;
		initOnline();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Builds one LineItem per bag entry and requests the order/shipping data. It runs again from
	 * the error snackbar and after a successful login, so it must stay repeatable.
	 */
	private void initOnline() {

		List<ShoppingBag.ShoppType> orders = ShoppingBag.getBag(this);
		List<LineItem> lineItems = new ArrayList<>();
		for (ShoppingBag.ShoppType bagItem : orders) {
			LineItem item = new LineItem();
			item.product_id = bagItem.product.id;
			// A count of 0 is sent as 1, so a bag entry with Count 0 still orders one unit; Count
			// 3 stays 3.
			item.quantity = (bagItem.Count == 0) ? 1 : bagItem.Count;
			item.price = bagItem.product.price;
			lineItems.add(item);

		}



		// The progress dialog shown in onStart is dismissed by init on success, or here on error
		// or logout.
		ApiCallback<ResUserOrderShipping> event = new ApiCallback<ResUserOrderShipping>(this) {
			@Override
			public void onStart() {
				progress.show();
				super.onStart();
			}

			@Override
			public void onSuccess(final ResUserOrderShipping data) {
				init(data);
				super.onSuccess(data);
			}

			@Override
			public void onError(String Data, ApiError err) {
				progress.dismiss();
				showLoadError(err);
				super.onError(Data, err);
			}

			@Override
			public void onLogout(String RegisterURL) {
				progress.dismiss();
				Login.showLOGINorEXIT(StoreShippingActivity.this);
				super.onLogout(RegisterURL);
			}
		};

		// Guests send user "-9898" with an empty password; members send their stored login.
		String user = "-9898", pass = "";
		// The value from locatioan.getSaveTime is sent as update_state, and locations are only
		// replaced in init when the response carries a non-empty state list.
		String update_state = locatioan.getSaveTime(this);
		if (!is_guest) {
			user = Login.getUSER(this).User;
			pass = Login.getUSER(this).Pass;
		}

		ApiUrls.getApi(this).WO.GetUserOrderShipping(user, pass, is_guest, update_state, lineItems, event);

	}

	protected void showLoadError(ApiError err) {
		// The message depends on connectivity: a load error when connected, a connect-network
		// prompt otherwise. Tapping the action calls initOnline again.
		int messageRes = JConfig.isNetworkConnected(this) ? R.string.error_load_data : R.string.connect_network;
		Config.showSnackbarDefault(this, findViewById(android.R.id.content),
				this.getResources().getString(messageRes), this.getResources().getString(R.string.tryy),
				BaseTransientBottomBar.LENGTH_INDEFINITE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initOnline();
					}
				}, null);
	}

	private ProgressDialog progress = null;
	private int CusttomerID = -1;
	/**
	 * Server response kept by init; the state spinner listener and vlidateOrders read it later.
	 */
	ResUserOrderShipping data;

	EditText first_name, last_name, company, address_1, address_2, postcode, email, phone;
	AppCompatSpinner city, state;


	/**
	 * Holds the state and city lists behind both spinners, and getShippingAddress maps spinner
	 * positions back to codes and names through it.
	 */
	private Locatioan locatioan = new Locatioan();

	private void init(ResUserOrderShipping shippingData) {
		data = shippingData;
		// The layout is inflated only here, after the first successful load, so every view field
		// stays null until then.
		setContentView(R.layout.store_activity_shipping);
		progress.dismiss();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.shipping_address);


		first_name = (EditText) findViewById(R.id.shipping_first_name);
		// A field the server marks inactive is hidden. validate then skips it, and
		// getShippingAddress(false) sends it blank.
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.FIRST_NAME)) {
			first_name.setVisibility(View.GONE);
		}
		last_name = (EditText) findViewById(R.id.shipping_last_name);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.LAST_NAME)) {
			last_name.setVisibility(View.GONE);
		}
		company = (EditText) findViewById(R.id.shipping_company);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.COMPANY)) {
			company.setVisibility(View.GONE);
		}
		address_1 = (EditText) findViewById(R.id.shipping_address_1);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.ADDRESS_1)) {
			address_1.setVisibility(View.GONE);
		}
		address_2 = (EditText) findViewById(R.id.shipping_address_2);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.ADDRESS_2)) {
			address_2.setVisibility(View.GONE);
		}
		postcode = (EditText) findViewById(R.id.shipping_postcode);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.POSTCODE)) {
			postcode.setVisibility(View.GONE);
		}
		email = (EditText) findViewById(R.id.shipping_email);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.EMAIL)) {
			email.setVisibility(View.GONE);
		}
		phone = (EditText) findViewById(R.id.shipping_phone);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.PHONE)) {
			phone.setVisibility(View.GONE);
		}
		city = (AppCompatSpinner) findViewById(R.id.shipping_city);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.CITY)) {
			city.setVisibility(View.GONE);
		}
		state = (AppCompatSpinner) findViewById(R.id.shipping_state);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.STATE)) {
			state.setVisibility(View.GONE);
		}

		EditText note_order_edittext = (EditText) findViewById(R.id.note_order);
		if (!data.checkActiveInForm(ResUserOrderShipping.ShippingForms.NOTE)) {
			note_order_edittext.setVisibility(View.GONE);
		}


		// States from the response are used and saved to preferences only when at least one is
		// present; otherwise the list saved earlier is loaded from preferences.
		if ((shippingData.locations != null) && (shippingData.locations.getStates() != null) && (shippingData.locations.getStates().size() > 0
				)) {
			locatioan.initByModel(shippingData.locations.getStates(), shippingData.locations.update_flag);
			locatioan.saveToPref(this);
		}
		if (locatioan.getStates().size() == 0)
			locatioan.initByPref(this);

		ArrayAdapter<State> spinnerArrayAdapter = new ArrayAdapter<State>(this, android.R.layout.simple_spinner_item, locatioan.getStates());
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		state.setAdapter(spinnerArrayAdapter);
		state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a state rebuilds the city spinner with that state's cities.
				String stateCode = locatioan.getStates().get(position).code;
				ArrayAdapter<String> adap = new ArrayAdapter<>(StoreShippingActivity.this, android.R.layout.simple_spinner_item, locatioan.getCities(locatioan.getStates().get(position)));
				adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				city.setAdapter(adap);

				// The saved city is selected again only when the chosen state is the saved
				// address's state; other states start at their first city.
				if ((data != null) && (data.shipping.state.equals(stateCode)))
					city.setSelection(locatioan.getPosition(data.shipping.state, data.shipping.city));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		if (is_guest)
			try {
				// A guest's address saved by requestPay replaces the server's address when the
				// stored JSON is longer than 10 characters. A parse failure is ignored, and the
				// server address stays.
				String str_saved_shippind = Config.readPref(this, "shipping_guest", "");
				if (str_saved_shippind.length() > 10) {
					data.shipping = (new Gson()).fromJson(str_saved_shippind, ShippingAddress.class);

				}

			} catch (Exception e) {

			}


		first_name.setText(data.shipping.first_name);
		last_name.setText(data.shipping.last_name);
		company.setText(data.shipping.company);
		address_1.setText(data.shipping.address_1);
		address_2.setText(data.shipping.address_2);
		postcode.setText(data.shipping.postcode);
		email.setText(data.shipping.email);
		phone.setText(data.shipping.phone);
		// The state is selected before the city so that the city position is looked up within the
		// saved state.
		state.setSelection(locatioan.getPosition(data.shipping.state));
		city.setSelection(locatioan.getPosition(data.shipping.state, data.shipping.city));

		// Order problems reported by the server are shown as soon as the form is ready.
		vlidateOrders();
	}

	/**
	 * Returns false when the server sent any check_orders entries. It shows their messages in a
	 * dialog, and picking or cancelling that dialog closes the screen. validate calls it too, so
	 * pay stays blocked while any entry exists.
	 */
	private boolean vlidateOrders() {
		if (data.check_orders.size() > 0) {

			List<String> error_orders = new ArrayList<>();
			for (CheckOrder ch : data.check_orders) {
				error_orders.add(ch.message);
			}
			Config.showSelectDialogCustomString(this, getString(R.string.error), error_orders, true, new SelectDialogEvent<Integer>() {
				@Override
				public void onSelect(Integer index, Dialog dialog) {
					StoreShippingActivity.this.finish();

				}

				@Override
				public void onCancel(Dialog dialog) {
					StoreShippingActivity.this.finish();
				}
			});
			return false;
		}
		return true;
	}


	private boolean is_guest = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		int id = item.getItemId();
		switch (id) {
			// The toolbar's up arrow behaves like the back key.
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				returnVal = super.onOptionsItemSelected(item);
				break;

		}

		return returnVal;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	void login() {
		Login.showLOGINorEXIT(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the login screen are handled. A result of RESULT_OK with LOGIN equal
		// to RESULT_LOGIN_OK reloads the data; any other outcome asks for login again.
		if (requestCode == LoginActivity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("LOGIN") && data.getIntExtra("LOGIN", -1) == LoginActivity.RESULT_LOGIN_OK) {
					initOnline();
				} else
					Login.showLOGINorEXIT(this);

			} else {
				Login.showLOGINorEXIT(this);


			}

		}
	}

	/**
	 * Step one of checkout. Members must still be logged in, and guests skip that check. The
	 * shipping methods are requested with getShippingAddress(true), which reads every field's text
	 * and sets the country to "IR".
	 */
	public void pay(final View view) {

		if ((!is_guest) && (!Login.checkLogin(this))) {
			Login.showLOGINorEXIT(this);
			return;
		}


		if (!validate())
			return;

		final ProgressDialog progress_dlg = Config.getProgressDialog(this, R.string.waiting, false);
		ApiUrls.getApi(this).WO.GetShippings(getShippingAddress(true), new ApiCallback<ResShippings>(this) {
			@Override
			public void onError(String Data, ApiError err) {
				progress_dlg.cancel();
				Config.showSnackbarDefault(StoreShippingActivity.this, view,
						err.ErrorMessage,
						getString(R.string.tryy),
						BaseTransientBottomBar.LENGTH_INDEFINITE, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retrying repeats the whole pay step, including the login check
								// and validation.
								pay(view);
							}
						}, null);
			}

			@Override
			public void onStart() {
				progress_dlg.show();
			}

			@Override
			public void onSuccess(final ResShippings data) {
				progress_dlg.cancel();
				requestPayAfterShippingFees(view, data);

			}

			@Override
			public void onLogout(String RegisterURL) {
				super.onLogout(RegisterURL);
				progress_dlg.cancel();

			}
		});

	}

	/**
	 * With no shipping methods, gateway selection runs with a null method. Otherwise the parsed
	 * methods are listed with their formatted fees.
	 */
	private void requestPayAfterShippingFees(final View view, final ResShippings shipping) {
		PaymentPlace payment_place = shipping.payment_place;

		if (shipping.shipping == null || shipping.shipping.size() == 0) {
			requestSelectGatway(view, null, payment_place);
			return;
		}
		final List<ShippingCost.ShippingCostParsed> methods = ShippingCost.getMethods(shipping.shipping);

		List<Pair<String, String>> itmes = new ArrayList<>();
		for (final ShippingCost.ShippingCostParsed sc : methods) {
			// For a minimum-amount method, fee holds the cart total it needs, so the list shows a
			// fee of 0.
			if (sc.is_min_amount) {
				itmes.add(new Pair<String, String>(sc.title, Config.feeFormat(this, 0)));
			} else {
				itmes.add(new Pair<String, String>(sc.title, Config.feeFormat(this, sc.fee)));

			}
		}
		Config.showSelectDialogPair(this, getString(R.string.select_shipping), itmes, true, new SelectDialogEvent<Integer>() {
			@Override
			public void onSelect(Integer index, Dialog dialog) {

				ShippingCost.ShippingCostParsed s = methods.get(index);
				// A minimum-amount method can't be picked while the bag total is below its fee.
				// For example, fee 500000 and bag total 300000 shows a toast, and the dialog stays
				// open.
				if (s.is_min_amount) {
					if (ShoppingBag.getPriceTotal(StoreShippingActivity.this) < s.fee) {

						Config.showToastDefault(StoreShippingActivity.this, String.format(getString(R.string.is_min_amount), Config.feeFormat(null, s.fee), getString(R.string.fee)));
						return;
					}

				}
				dialog.dismiss();
				// The dialog index is read from both methods and shipping.shipping, so the two
				// lists are matched by position.
				requestSelectGatway(view, shipping.shipping.get(index).getMethod(), shipping.payment_place);


			}
		});
	}

	/**
	 * Decides whether to ask for pay-at-place. It passes false with no prompt when payment_place
	 * is null or disabled. It passes true when no shipping method exists, and false when method_id
	 * doesn't split into exactly two parts on ":". It also passes false when enable_for_method is
	 * non-empty and lacks the part before the colon. For example, with "abc:3" the part "abc" must
	 * be listed.
	 */
	private void requestSelectGatway(final View view, final ShippingCost.ShippingCostParsed shipping, PaymentPlace payment_place) {
		if ((payment_place == null) || (!payment_place.enabled)) {
			requestPay(view, shipping, false);
			return;
		} else {

			if (shipping == null) {
				requestPay(view, shipping, true);
				return;
			} else {
				String[] shiping_type = shipping.method_id.split(":");

				if (shiping_type.length != 2) {
					requestPay(view, shipping, false);
					return;
				} else if ((payment_place.enable_for_method.size() != 0) && (!payment_place.enable_for_method.contains(shiping_type[0]))) {
					requestPay(view, shipping, false);
					return;
				}


			}
		}


		List<Pair<String, String>> itmes = new ArrayList();


		// The order of items sets the meaning of the index: 0 is pay at place and 1 is online, as
		// read in onSelect below.
		itmes.add(new Pair<String, String>(getString(R.string.gateway_place), getString(R.string.gateway_place_disc)));
		itmes.add(new Pair<String, String>(getString(R.string.gateway_online), getString(R.string.gateway_online_disc)));

		SelectDialogEvent<Integer> event = new SelectDialogEvent<Integer>() {
			@Override
			public void onSelect(Integer index, Dialog dialog) {

				requestPay(view, shipping, index == 0);
				dialog.dismiss();

			}
		};
		Config.showSelectDialogPair(this, getString(R.string.select_gateway), itmes, true, event, R.layout.one_select_dialog_2);
	}

	/**
	 * Builds the order and sends it. payment_place true means the order is paid at place, and
	 * false means online payment.
	 */
	private void requestPay(View view, ShippingCost.ShippingCostParsed shipping, boolean payment_place) {

		// Guests are sent with user id 0; members use their stored author id.
		int UserID;
		if (is_guest)
			UserID = 0;
		else
			UserID = Login.getUSER(this).author.id;

		// Hidden fields are sent blank here. A guest's address is saved so that init can fill the
		// form next time.
		ShippingAddress shippingAddress = getShippingAddress(false);
		if (is_guest)
			Config.savePref(this, "shipping_guest", new Gson().toJson(shippingAddress));



		List<LineItem> lineItems = new ArrayList<>();


		List<ShoppingBag.ShoppType> orders = ShoppingBag.getBag(this);

		List<FeeLine> feelines = new ArrayList<>();
		// The shipping line stays empty when no method was chosen. A minimum-amount method is
		// charged 0.
		ShippingLine shippingLines = new ShippingLine();
		if (shipping != null) {
			shippingLines.total = (shipping.is_min_amount) ? 0 : shipping.fee;
			shippingLines.method_title = shipping.title;
			shippingLines.method_id = shipping.method_id;
		}

		for (ShoppingBag.ShoppType bagItem : orders) {
			LineItem item = new LineItem();
			item.product_id = bagItem.product.id;
			item.quantity = (bagItem.Count == 0) ? 1 : bagItem.Count;
			if (bagItem.variations_selected != null) {
				// Each selected variation adds a fee line priced at its second value times the
				// quantity. For example, 2000 for a quantity of 3 gives "6000". Its title joins
				// the product title and id, the key, the first value and the quantity.
				for (String key : bagItem.variations_selected.keySet()) {
					FeeLine fee = new FeeLine();
					fee.title = bagItem.product.title + "(" + bagItem.product.id + ")-> " + key + "-> " + bagItem.variations_selected.get(key).first + "(× " + item.quantity + " " + getString(R.string.store_unit) + ")";
					fee.total = "" + (bagItem.variations_selected.get(key).second * item.quantity);
					feelines.add(fee);

				}

			}
			lineItems.add(item);


		}

		BillingModel billing = new BillingModel(UserID, shippingAddress, lineItems, feelines, shippingLines);
		// Online orders are sent with no payment_details.
		if (!payment_place)
			billing.payment_details = null;
		EditText note_order_edittext = (EditText) findViewById(R.id.note_order);

		String note_order = note_order_edittext.getText().toString();
		// The note gets a space only when the user typed one. "leave at door" becomes "leave at
		// door (package v12)", and an empty note becomes "(package v12)", where package and 12 are
		// the app's package name and version code.
		if (note_order.isEmpty())
			note_order = "";
		else
			note_order += " ";

		billing.note = note_order + "(" + Config.getPackageName(this) + " v" + Config.GetVersionCode(this) + ")";

		ApiUrls.getApi(this).WO.sendOrder(billing, is_guest, CacheMode.OFF_CACHE, new ApiCallback<ResOrderResult>(this) {

			@Override
			public void onStart() {
				progress.show();
				super.onStart();
			}

			@Override
			public void onError(String Data, ApiError err) {
				Config.showSnackbarDefault(StoreShippingActivity.this, view, JsonAPI.ErrorLoadData);

				progress.dismiss();
				super.onError(Data, err);
			}

			@Override
			public void onSuccess(final ResOrderResult data) {
				try {


					// Keeps the new order id in ShoppingBag.LastOrderId.
					ShoppingBag.LastOrderId = data.order.id + "";

					// Online payment opens the order-pay page; pay-at-place opens the
					// order-received page. Both are filled with the order number and key.
					String link = "order-pay/%s/?pay_for_order=true&key=%s";
					if (payment_place) {
						link = "order-received/%s/?pay_for_order=true&key=%s";
					}

					String order_key = data.order.order_key;
					String order_number = data.order.order_number + "";
					link = String.format(Locale.US, link, order_number, order_key);
					Login.USER loginUser;
					if (!is_guest)
						loginUser = Login.getUSER(StoreShippingActivity.this);
					else {
						loginUser = new Login.USER();
						loginUser.User = "-9898";
						loginUser.Pass = "";
					}

					// The login and link are joined with "{WOO}" and Base64-encoded with the
					// DEFAULT flag, which wraps the output with line breaks.
					String b64 = Base64.encodeToString(((loginUser.User + "{WOO}" + loginUser.Pass + "{WOO}" +
							link).getBytes()), Base64.DEFAULT);


					// signed key valid for one hour
					Long timestamp = WcApi.getTimeStamp().getTimeStampFormat(60 * 60L);
					// The key is the MD5 of the API key followed by the timestamp, and it is sent
					// with the timestamp as ts so the server can check it.
					String authKey = JConfig.md5(ServerConfig.getApiKey(StoreShippingActivity.this) + timestamp) + "&ts=" + timestamp;
					String data_post = "v=1&API_KEY=" + authKey + "&d=" + b64;

					String url = ApiUrls.URL + "?joapp=open_pay_woo";

					// A member's login goes only in the pay page's posted body, never in a browser link.
					if (is_guest && !Extensions.isPaymentWebView() && (Config.checkChrome(StoreShippingActivity.this))) {
						// Only a guest with the payment web view off and a positive checkChrome
						// result gets the request as a GET link in a browser. Every other case
						// posts it through StorePayActivity.
						Config.openURLChroum(StoreShippingActivity.this, url + "&" + data_post);
					} else {
						Intent pay_activity_intent = new Intent(StoreShippingActivity.this, StorePayActivity.class);
						pay_activity_intent.putExtra("url", url);
						pay_activity_intent.putExtra("DATA_POST", data_post);
						StoreShippingActivity.this.startActivity(pay_activity_intent);

					}

					// The screen closes once payment is handed off. If anything above throws, it
					// stays open with an error snackbar.
					StoreShippingActivity.this.finish();


				} catch (Exception e) {
					e.printStackTrace();
					Config.showSnackbarDefault(StoreShippingActivity.this, view, JsonAPI.ErrorLoadData);
				}
				super.onSuccess(data);
				progress.dismiss();
			}

			@Override
			public void onLogout(String RegisterURL) {
				super.onLogout(RegisterURL);
				progress.dismiss();
				// A logout while ordering opens the login screen.
				Login.showLOGIN(getContext());
			}
		});

	}


	/**
	 * Checks the visible fields in order and shows a toast for the first one that fails, then
	 * returns false. Names need at least 3 characters and address_1 at least 10. The postcode must
	 * be exactly 10 digits, the email at least 6 characters and valid, and the phone at least 10
	 * digits. Company, address_2, state and city aren't checked.
	 */
	private boolean validate() {

		if (!vlidateOrders())
			return false;

		if ((first_name.getVisibility() == View.VISIBLE) && (first_name.getText().toString().length() < 3))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_first_name)));
		else if ((last_name.getVisibility() == View.VISIBLE) && (last_name.getText().toString().length() < 3))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_last_name)));
		else if ((last_name.getVisibility() == View.VISIBLE) && (last_name.getText().toString().length() < 3))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_last_name)));
		else if ((address_1.getVisibility() == View.VISIBLE) && (address_1.getText().toString().length() < 10))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_address_1)));
		else if ((postcode.getVisibility() == View.VISIBLE) && ((postcode.getText().toString().length() != 10) || (!Config.isNumeric(postcode.getText().toString()))))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_postcode)));
		else if ((email.getVisibility() == View.VISIBLE) && ((email.getText().toString().length() < 6) || (!Config.isValidEmail(email.getText().toString()))))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_email)));
		else if ((phone.getVisibility() == View.VISIBLE) && ((phone.getText().toString().length() < 10) || (!Config.isNumeric(phone.getText().toString()))))
			Config.showToastDefault(this, String.format(Locale.US, getString(R.string.error_input), getString(R.string.shipping_phone)));
		else
			return true;

		return false;
	}

	/**
	 * With only_visibles true, every field's text is used and the country is "IR". With false,
	 * hidden fields become empty and the country is empty. pay uses true for the shipping lookup,
	 * and requestPay uses false for the order.
	 */
	private ShippingAddress getShippingAddress(boolean only_visibles) {
		ShippingAddress address = new ShippingAddress();

		address.first_name = (first_name.getVisibility() == View.VISIBLE) ? first_name.getText().toString() : (only_visibles) ? first_name.getText().toString() : "";
		address.last_name = (last_name.getVisibility() == View.VISIBLE) ? last_name.getText().toString() : (only_visibles) ? last_name.getText().toString() : "";
		address.company = (company.getVisibility() == View.VISIBLE) ? company.getText().toString() : (only_visibles) ? company.getText().toString() : "";
		address.address_1 = (address_1.getVisibility() == View.VISIBLE) ? address_1.getText().toString() : (only_visibles) ? address_1.getText().toString() : "";
		address.address_2 = (address_2.getVisibility() == View.VISIBLE) ? address_2.getText().toString() : (only_visibles) ? address_2.getText().toString() : "";
		address.postcode = (postcode.getVisibility() == View.VISIBLE) ? postcode.getText().toString() : (only_visibles) ? postcode.getText().toString() : "";
		address.email = (email.getVisibility() == View.VISIBLE) ? email.getText().toString() : (only_visibles) ? email.getText().toString() : "";
		address.phone = (phone.getVisibility() == View.VISIBLE) ? phone.getText().toString() : (only_visibles) ? phone.getText().toString() : "";
		address.country = (only_visibles) ? "IR" : "";
		State selectedState;
		// When the selected position is outside the state list, a placeholder State("none", "-1",
		// null) is used instead.
		if (locatioan.getStates().size() > state.getSelectedItemPosition())
			selectedState = locatioan.getStates().get(state.getSelectedItemPosition());
		else
			selectedState = new State("none", "-1", null);

		address.state = (state.getVisibility() == View.VISIBLE) ? selectedState.code : (only_visibles) ? selectedState.code : "";

		// A state with no cities sends its own title as the city, and so does a city position
		// beyond the list.
		List<String> cities = locatioan.getCities(selectedState.code);
		if (cities.size() == 0)
			address.city = selectedState.title;
		else
			address.city = (cities.size() > city.getSelectedItemPosition()) ? cities.get(city.getSelectedItemPosition()) : selectedState.title;

		// The visibility rule is applied last because the city value above is built first, from
		// both spinners.
		address.city = (city.getVisibility() == View.VISIBLE) ? address.city : (only_visibles) ? address.city : "";
		return address;
	}


}
