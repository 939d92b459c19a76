/*
 * Runs the app's tabbed screen. Four image buttons swap one fragment into the realtabcontent
 * container, and a shared button switches between login and logout. The int field pos records
 * which tab is showing. On first creation the "key" intent extra picks the starting fragment; on
 * recreation pos comes from the saved bundle while the fragment manager restores the fragment
 * itself. setColor and onClick repaint the four icons so that only the tab matching pos uses its
 * active drawable, and logout clears two preference files before restarting the home screen in a
 * fresh task.
 */
package com.dalrilor.icd10;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalrilor.icd10.common.DeviceInfo;
import com.dalrilor.icd10.favorite.FavoriteFragment;
import com.dalrilor.icd10.login.LoginActivity;
import com.dalrilor.icd10.range.RangeFragment;
import com.dalrilor.icd10.search.SearchFragment;
import com.dalrilor.icd10.searchhistory.SearchHistoryFragment;

public class TabSelecterActivity extends FragmentActivity implements
	View.OnClickListener
{
	/**
	 * This instance's account button; the listeners below read this field.
	 */
	public Button loginBtn;
	private ImageButton btnSearch, btnConv, btnRang, btnFev;
	/**
	 * currentTab holds the "key" extra read on first creation; pos is the shown tab's index, saved
	 * across recreation and read by setColor.
	 */
	private int currentTab, pos;
	private float widthDP;
	/**
	 * loginPref holds user_id and countPref holds count; logout resets both.
	 */
	private SharedPreferences loginPref, countPref;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_activity_view);
		
		loginBtn = findViewById(R.id.loginBtn);
		btnSearch = findViewById(R.id.button_search);
		btnConv = findViewById(R.id.button_coversion);
		btnRang = findViewById(R.id.button_range);
		btnFev = findViewById(R.id.button_fev);
		
		loginPref = getApplicationContext().getSharedPreferences("Login_credential", MODE_PRIVATE);
		countPref = getApplicationContext().getSharedPreferences("count_val", MODE_PRIVATE);

		btnSearch.setOnClickListener(this);
		btnConv.setOnClickListener(this);
		btnRang.setOnClickListener(this);
		btnFev.setOnClickListener(this);
		
		// Read from the static DeviceInfo holder, which reads 0 until something sets it, and 0
		// takes the under-600 branch.
		widthDP = DeviceInfo.getWidthDP();
		
		// An absent or empty user_id gives the tag "Login", and any other value gives "Logout";
		// the click listener below branches on this tag, not on the preference.
		if(loginPref.getString("user_id", "").equalsIgnoreCase(""))
		{
			loginBtn.setTag("Login");
			if(widthDP < 600)
			{
				loginBtn.setBackgroundResource(R.drawable.login_btn);
			}
			else if (widthDP >= 600)
			{
				loginBtn.setBackgroundResource(R.drawable.login_btn);
			}
		}
		else
		{
			loginBtn.setTag("Logout");
			if(widthDP < 600)
			{
				loginBtn.setBackgroundResource(R.drawable.logout_btn);
			}
			else if (widthDP >= 600)
			{
				loginBtn.setBackgroundResource(R.drawable.logout_btn);
			}
		}
		
		loginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is read at click time, so the dialog resetting it to "Login" changes
				// what the next click does.
				if(loginBtn.getTag().toString().equalsIgnoreCase("Login"))
				{
					Intent loginIntent = new Intent(TabSelecterActivity.this, LoginActivity.class);
					loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
				}
				else
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TabSelecterActivity.this);
					alertDialogBuilder.setTitle("Alert");
					alertDialogBuilder.setIcon(R.drawable.alert);
					alertDialogBuilder.setMessage("Are you sure you want to logout?");
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							// Both commit calls write their file synchronously, so the cleared
							// user_id and the count of 0 are stored before HomeActivity starts.
							loginBtn.setTag("Login");
							loginBtn.setBackgroundResource(R.drawable.login_btn);
							SharedPreferences.Editor loginEditor = loginPref.edit();
							SharedPreferences.Editor countEditor = countPref.edit();
							loginEditor.putString("user_id", "").commit();
							countEditor.putInt("count", 0).commit();
							Intent intent = new Intent(TabSelecterActivity.this, HomeActivity.class);
							// NEW_TASK with CLEAR_TASK finishes this activity and the rest of its
							// task, so back does not return to these tabs.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					});
					
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
						}
					});
					
					alertDialogBuilder.show();
				}
		}
		});


		// Fragments are added only on first creation; after recreation the fragment manager brings
		// back the old fragment, and replacing it here would discard its state.
		if(savedInstanceState == null)
		{
			FragmentManager fragmentManager;
			FragmentTransaction fragmentTransaction;
			// Gives -1 when the extra is missing; -1 or any value outside 0 to 4 reaches default
			// and adds no fragment.
			currentTab = this.getIntent().getIntExtra("key", -1);
			switch (currentTab)
			{
			case 0:
				fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				SearchFragment srf = new SearchFragment();
				fragmentTransaction.replace(R.id.realtabcontent, srf);
				fragmentTransaction.commit();

				break;

			case 1:
				fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				ConversionFragment cnf = new ConversionFragment();
				fragmentTransaction.replace(R.id.realtabcontent, cnf);
				fragmentTransaction.commit();

				break;
			case 2:
				fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				RangeFragment rng = new RangeFragment();
				fragmentTransaction.replace(R.id.realtabcontent, rng);
				fragmentTransaction.commit();
				break;
			case 3:
				fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				FavoriteFragment fev = new FavoriteFragment();
				fragmentTransaction.replace(R.id.realtabcontent, fev);
				fragmentTransaction.commit();
				break;
			// Index 4 shows search history, which has no tab button; setColor has no case 4, so it
			// repaints no icon for it.
			case 4:
				fragmentManager = getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				SearchHistoryFragment serfev = new SearchHistoryFragment();
				fragmentTransaction.replace(R.id.realtabcontent,serfev);
				fragmentTransaction.commit();
				break;
			default:
				break;
			}
			// pos copies the extra even when it is -1 or 4, values that setColor ignores.
			pos = currentTab;
		}
		else
		{
			pos = savedInstanceState.getInt("POSITION");
		}

		setColor();
	}

	/**
	 * Gives the icon at index pos its active drawable and the other three their plain ones, with 0
	 * search, 1 conversion, 2 range and 3 favorites; any other pos changes no icon.
	 */
	private void setColor()
	{
		switch (pos)
		{
		case 0:
			btnSearch.setImageResource(R.drawable.sml_search_active);
			btnConv.setImageResource(R.drawable.sml_conversion_icon);
			btnRang.setImageResource(R.drawable.sml_range_icon);
			btnFev.setImageResource(R.drawable.sml_fav_icon);
			break;
		case 1:

			btnSearch.setImageResource(R.drawable.sml_search_icon);
			btnConv.setImageResource(R.drawable.sml_conversion_active);
			btnRang.setImageResource(R.drawable.sml_range_icon);
			btnFev.setImageResource(R.drawable.sml_fav_icon);
			break;
		case 2:
			btnSearch.setImageResource(R.drawable.sml_search_icon);
			btnConv.setImageResource(R.drawable.sml_conversion_icon);
			btnRang.setImageResource(R.drawable.sml_range_active);
			btnFev.setImageResource(R.drawable.sml_fav_icon);
			break;
		case 3:
			btnSearch.setImageResource(R.drawable.sml_search_icon);
			btnConv.setImageResource(R.drawable.sml_conversion_icon);
			btnRang.setImageResource(R.drawable.sml_range_icon);
			btnFev.setImageResource(R.drawable.sml_fav_active);
			break;
		default:
			break;
		}
	}

	/**
	 * Each tab button sets pos, clears the back stack, repaints the icons as setColor would for
	 * that pos, and then replaces the container with a new fragment, even when that tab is already
	 * showing.
	 */
	@Override
	public void onClick(View view)
	{
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		switch (view.getId())
		{
		case R.id.button_search:
			// pos is set first so that a later onSaveInstanceState stores the newly chosen tab.
			pos = 0;
			detachFragment();
			btnSearch.setImageResource(R.drawable.sml_search_active);
			btnConv.setImageResource(R.drawable.sml_conversion_icon);
			btnRang.setImageResource(R.drawable.sml_range_icon);
			btnFev.setImageResource(R.drawable.sml_fav_icon);
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			SearchFragment srf = new SearchFragment();
			fragmentTransaction.replace(R.id.realtabcontent, srf);
			fragmentTransaction.commit();

			break;
		case R.id.button_coversion:
			pos = 1;
			detachFragment();
			btnSearch.setImageResource(R.drawable.sml_search_icon);
			btnConv.setImageResource(R.drawable.sml_conversion_active);
			btnRang.setImageResource(R.drawable.sml_range_icon);
			btnFev.setImageResource(R.drawable.sml_fav_icon);
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			ConversionFragment cnf = new ConversionFragment();
			fragmentTransaction.replace(R.id.realtabcontent, cnf);
			fragmentTransaction.commit();
			break;
		case R.id.button_range:
			pos = 2;
			detachFragment();
			btnSearch.setImageResource(R.drawable.sml_search_icon);
			btnConv.setImageResource(R.drawable.sml_conversion_icon);
			btnRang.setImageResource(R.drawable.sml_range_active);
			btnFev.setImageResource(R.drawable.sml_fav_icon);
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			RangeFragment rng = new RangeFragment();
			fragmentTransaction.replace(R.id.realtabcontent, rng);
			fragmentTransaction.commit();
			break;
		case R.id.button_fev:
			pos = 3;
			detachFragment();
			btnSearch.setImageResource(R.drawable.sml_search_icon);
			btnConv.setImageResource(R.drawable.sml_conversion_icon);
			btnRang.setImageResource(R.drawable.sml_range_icon);
			btnFev.setImageResource(R.drawable.sml_fav_active);
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			FavoriteFragment fev = new FavoriteFragment();
			fragmentTransaction.replace(R.id.realtabcontent, fev);
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// onCreate takes "key" only from the intent and reads just POSITION from this bundle.
		outState.putInt("key", -1);
		// For example, after tapping range pos is 2, so a rotation restores 2 and setColor marks
		// the range icon active.
		outState.putInt("POSITION", pos);
	}

	// Clears the whole fragment back stack
	public void detachFragment()
	{
		FragmentManager man = getSupportFragmentManager();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// An empty stack is skipped because there is no entry 0 to read; otherwise the pop goes
		// back to the first entry by its name, including that entry.
		if (man.getBackStackEntryCount() > 0)
		{
			man.popBackStack(man.getBackStackEntryAt(0).getName(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		ft.commit();
	}
}
