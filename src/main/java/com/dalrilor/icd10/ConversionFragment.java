/*
 * Converts an ICD code between the ICD-9 and ICD-10 systems and lists the matches. The radio group
 * sets the input hint and length limit, and the look-up button sends the trimmed code with type
 * "1" or "2" through ConversionICDService. The reply comes back as JSON text in a message to
 * mHandler, which turns the gem and extended arrays into Data rows for ConversionListAdapter, or
 * shows the reply's response text in an alert. Tapping a row opens ConversionDetailFragment with
 * that row's code, description and the last type sent. The retained instance keeps cData, so the
 * list is redrawn after rotation.
 */
package com.dalrilor.icd10;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrilor.icd10.NetworkInfo.NetworkCheck;
import com.dalrilor.icd10.common.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionFragment extends Fragment {
	    private RadioGroup radioGroupConversionIcd;
	    private RadioButton radioBtnIcd9toIcd10;
	    private RadioButton radioBtnIcd10toIcd9;
	    private Button btnLookUp;
	    private EditText etEnterCode;
	    private ListView lvConversion;
	    /**
	     * Rows of the last gem reply. It stays null until the first one arrives, and because the
	     * instance is retained it is reused to refill the list when the view is recreated.
	     */
	    private ArrayList<Data> cData;
	    /**
	     * Last parsed reply, replaced on every message; it becomes an empty object when parsing
	     * fails.
	     */
	    private JSONObject jsonResult;
	    private Activity context;
	    private String type;  // 1=icd10, 2=icd9
	    private String webPath="conversion";
	    private LayoutInflater inflater;
		private ViewGroup container;
		private NetworkCheck netcheck;
		private Button loginBtn;
	
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			// Retaining the instance keeps cData and type across configuration changes, which
			// onCreateView relies on to repopulate the list.
			setRetainInstance(true);
		}
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	    {
	        View viewConversion = initContentView(inflater, container);
	        // The view starts in ICD-9 mode with a six-character limit; onResume then corrects the
	        // hint to match whichever radio button is checked.
	        etEnterCode.setHint("Enter ICD 9 Code");
			
	        etEnterCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
	        context = getActivity();
	        // Network Checking Condition
	        netcheck = new NetworkCheck(context);
	       
	        
	        Configuration config = getResources().getConfiguration();    
	        // Both orientations do the same thing: when a previous reply exists, a new adapter is
	        // built over it for the freshly inflated list.
	        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	        	 if(cData != null)
		        {
		           
		        	 lvConversion.setAdapter(new ConversionListAdapter(context,cData));
		        }
	        }else {
				 if(cData != null)
			        {
			           
			        	 lvConversion.setAdapter(new ConversionListAdapter(context,cData));
			        }
			}
	      
	        radioGroupConversionIcd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	        	  public void onCheckedChanged(RadioGroup group, int checkedId) {		  
	        		  // Switching direction sets the limit to 6 characters for ICD-9 input and 7
	        		  // for ICD-10. It also clears any text already typed, and the hint is set
	        		  // again after clearing.
	        		  if(R.id.radioBtn_conversion_icd9_to_icd10 == checkedId)
	        		     {
		        			etEnterCode.setHint("Enter ICD 9 Code");
		        			etEnterCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		        			 if(etEnterCode.getText().length()!=0)
		        			 { 	
		        			    etEnterCode.setText("");
		 		   	        	etEnterCode.setHint("Enter ICD 9 Code");
		        			 } 
	        			}else 
	        			{
	        				etEnterCode.setHint("Enter ICD 10 Code");
                          etEnterCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(7)});
                          if(etEnterCode.getText().length()!=0)
		       			   {  
		       			        etEnterCode.setText("");
			        			etEnterCode.setHint("Enter ICD 10 Code");
		        		   }
                           
						}
	            }
	        });
	        btnLookUp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Searching logic
					if(etEnterCode.getText().toString().equalsIgnoreCase(""))
					{
						 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						 alertDialogBuilder.setTitle("Search Alert");
						alertDialogBuilder
							.setMessage("Enter the Search text")
							.setCancelable(false)
							.setPositiveButton("Ok",new DialogInterface.OnClickListener()
							 {
								public void onClick(DialogInterface dialog,int id)
								{
									dialog.cancel();
								}
							  });
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}else {
						//Hiding the SoftKeyboard on click the button
						DeviceInfo.hideSoftKeyboard(getActivity());
						
						// The radio choice becomes type: ICD-9 to ICD-10 sends "1" and the other
						// direction "2". type is assigned only here, so the detail screen receives
						// the type of the last search sent, even if the radio was changed since.
						int id = radioGroupConversionIcd.getCheckedRadioButtonId();
						if(R.id.radioBtn_conversion_icd9_to_icd10 == id)
						     {
						       type="1";
						     }else {
						    	  type="2";
						     }
				         callWebService(context,etEnterCode.getText().toString().trim(), type);
					}
				}
			});
	        lvConversion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
		            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		               // The code and description are read back from the tapped row's views rather
		               // than from cData.
		               TextView tvId= view.findViewById(R.id.tv_id);
		               TextView tvDiscription= view.findViewById(R.id.tv_discription);
		               // The detail fragment replaces the content of realtabcontent and the
		               // transaction is added to the back stack, so Back returns to this list.
		               FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
		               
						ConversionDetailFragment fragment2 = new ConversionDetailFragment();
						Bundle bundle = new Bundle();
					    bundle.putString("tvId", tvId.getText().toString()); 
					    bundle.putString("tvDiscription", tvDiscription.getText().toString());
					    bundle.putString("type", type);				     
					    fragment2.setArguments(bundle);                  
					    tr.addToBackStack("ConversionDetailFragment");
		                tr.replace(R.id.realtabcontent, fragment2, "ConversionDetailFragment");
		                tr.addToBackStack(null);
		                tr.commit();
		            }
		        });
	        return viewConversion;
	    }
	    /**
	     * Created with no Looper argument, the handler delivers on the thread that constructs the
	     * fragment. It expects the reply text in the message data under the key "message".
	     */
	    final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            String jsonString = msg.getData().getString("message");
	            try {
					 // If parsing fails, jsonResult becomes an empty object, so the alert below
					 // shows instead of an earlier result.
					 jsonResult = new JSONObject(jsonString);
					 System.out.println("----------find it ---------------"+jsonResult);
				} catch (JSONException e) {
					jsonResult = new JSONObject();
					e.printStackTrace();
				}
	            // The key is searched for in the raw text, so any reply mentioning gem takes the
	            // list branch; a fresh list replaces the old one.
	            if(jsonResult.toString().contains("gem"))
	            {
	            	cData = new ArrayList<Data>();
	            	try {
						JSONArray gem = jsonResult.getJSONArray("gem");
	            	  for (int i = 0; i < gem.length(); i++) {
		                JSONObject jGemObj = gem.getJSONObject(i);				             
		                Data gdata = new Data();
		                
		                // Only the first row of each array carries a Header, GEM or Extended,
		                // marking where that group begins; later rows get an empty header. For a
		                // reply with two gem entries and one extended entry the headers are GEM,
		                // "", Extended.
		                if(i==0)
		                    {
		                	gdata.Header="GEM";
		                    gdata.CodeName=jGemObj.getString("code_name");
		                    gdata.Url=jGemObj.getString("url");
		                    gdata.CodeType=jGemObj.getString("code_type");
		                    gdata.CodeDescription=jGemObj.getString("code_description");		                    
		                    }else
		                    {
		                    gdata.Header="";
		                    gdata.CodeName=jGemObj.getString("code_name");
		                    gdata.Url=jGemObj.getString("url");
		                    gdata.CodeType=jGemObj.getString("code_type");
		                    gdata.CodeDescription=jGemObj.getString("code_description");	
		                    }
		               
		                cData.add(gdata);
		                }
		            
	            	  // getJSONArray throws when extended is absent. The catch then leaves cData
	            	  // holding only the gem rows, which are still shown.
	            	  JSONArray extended = jsonResult.getJSONArray("extended");
	            	  for (int i = 0; i < extended.length(); i++) {
		                JSONObject jextendedObj = extended.getJSONObject(i);				             
		                Data edata = new Data();
		                
		                if(i==0)
		                    {
		                	 edata.Header="Extended";
		                     edata.CodeName=jextendedObj.getString("code_name");
		                     edata.Url=jextendedObj.getString("url");
		                     edata.CodeType=jextendedObj.getString("code_type");
		                     edata.CodeDescription=jextendedObj.getString("code_description");
		                    }else
		                    {
		                    	edata.Header="";
			                    edata.CodeName=jextendedObj.getString("code_name");
			                    edata.Url=jextendedObj.getString("url");
			                    edata.CodeType=jextendedObj.getString("code_type");
			                    edata.CodeDescription=jextendedObj.getString("code_description");
		                    }
		               
		                cData.add(edata);
		                }
		            
	            	  
	            	  // These top-level values are only logged. If any is missing, the exception
	            	  // comes after both arrays are read, and cData is unaffected.
	            	  String codeName =  jsonResult.getString("code_name");
	            	  String url =  jsonResult.getString("url");
	            	  String codeType =  jsonResult.getString("code_type");
	            	  System.out.println("------------flijhiojghiojioj--------->>"+codeName+"<>"+url+codeType);	            		
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            	   
	            	   for(int i=0;i<cData.size();i++)
		                {
		                	System.out.println("----------------->>------>>"+cData.get(i).Header+"--codeName---->"+cData.get(i).CodeName+"-----url-->"+cData.get(i).Url+"-CodeTye-"+cData.get(i).CodeType);
		                }
	            	   // A new adapter is set on every gem reply, so the list shows the latest
	            	   // search.
	            	   lvConversion.setAdapter(new ConversionListAdapter(context,cData));
	            	   
	               
	            }else {
	            	// When the reply lacks a response key, response stays null and the alert is
	            	// built with that null message.
	            	String response=null;
	            	try {
						 response = jsonResult.getString("response");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	            	alertDialogBuilder.setTitle("Search Alert");
					alertDialogBuilder
						.setIcon(R.drawable.alert)
						.setMessage(response)
						.setCancelable(false)
						.setPositiveButton("Ok",new DialogInterface.OnClickListener()
						 {
							public void onClick(DialogInterface dialog,int id)
							{
								dialog.cancel();
							}
						  });
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					
				
				}
	            
				
	        }
	    };
	        
	
	   
	    
	    /**
	     * One list row: a section Header, empty after the first row of a group, plus the code
	     * fields copied from one reply entry.
	     */
	    class Data
	    {
	    	String Header;
	    	String CodeName;
	    	String Url;
	    	String CodeType;
	    	String CodeDescription;
	    }
	    /**
	     * Binds every view field. onCreateView calls it first because all later steps use those
	     * fields.
	     */
	    private View initContentView(LayoutInflater inflater, ViewGroup container) 
	    {
	        View viewConversion = inflater.inflate(R.layout.conversion_fragment, container, false);
	        radioGroupConversionIcd = viewConversion.findViewById(R.id.radioGroup_conversion_icd);
	        radioBtnIcd9toIcd10 = viewConversion.findViewById(R.id.radioBtn_conversion_icd9_to_icd10);
	        radioBtnIcd10toIcd9 = viewConversion.findViewById(R.id.radioBtn_conversion_icd10_to_icd9);
	        etEnterCode = viewConversion.findViewById(R.id.et_conversion_enter_code);
	        btnLookUp = viewConversion.findViewById(R.id.btn_conversion_look_up);
	        lvConversion = viewConversion.findViewById(R.id.lv_conversion);
	       
	        return viewConversion;
	    }
	@Override
	public void onResume() {
		super.onResume();
		// Only the hint is restored; the length filter set by the last radio change stays in
		// place.
		if(radioBtnIcd9toIcd10.isChecked())
		{
			etEnterCode.setHint("Enter ICD 9 Code");	
		}
		else 
		{
			etEnterCode.setHint("Enter ICD 10 Code");
		}	

	}
	    //Calling the service
	    protected void callWebService(Context contect,String etConversionText, String type) 
	    {
	    	 // When the network check fails, only the error dialog is shown and nothing is sent.
	    	 // The service gets the fragment's context field, the handler, the trimmed API key and
	    	 // webPath, which is always "conversion" here.
	    	 if (netcheck.isNetworkAvailable())
		        {
		        	//callwebService
		        	
		    	ConversionICDService conversionService = new ConversionICDService(context, etConversionText,type,mHandler, DeviceInfo.getApikey().trim(),webPath);
		    	
		    	conversionService.execute(etConversionText);
		        }else
		        {
		        	//call for ErrorMessage
		        	netcheck.showError().show();
		        }	            
	    }
    
}
