package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Google Play's store and its billing service (see README). It answers unpaid: a
 * purchase is cancelled by the user unless a test's own markPaid call has paid for that item.
 */
public class PlayStore extends IMarketBillingService.Stub
{
	private final Set<String> paidItems = new LinkedHashSet<String>();

	/** Only a test calls this. */
	public void markPaid( String itemId )
	{
		paidItems.add( itemId );
	}

	public Bundle sendBillingRequest( Bundle request )
	{
		String method = request.getString( "BILLING_REQUEST" );
		Bundle response = new Bundle();
		int code = 5; // RESULT_DEVELOPER_ERROR

		if( "CHECK_BILLING_SUPPORTED".equals( method ) )
		{
			code = 0;
		}
		else if( "REQUEST_PURCHASE".equals( method ) )
		{
			// Unlike Play's billing service, this stub puts no PURCHASE_INTENT or REQUEST_ID in
			// the response.
			code = paidItems.contains( request.getString( "ITEM_ID" ) ) ? 0 : 1;
		}
		else if( "RESTORE_TRANSACTIONS".equals( method ) )
		{
			code = 0;
			response.putStringArray( "ITEM_IDS", paidItems.toArray( new String[0] ) );
		}

		response.putInt( "RESPONSE_CODE", code );
		return response;
	}

	/** The host's part: installs the Play Store package and binds this store to the billing intent. */
	public void install( Application application )
	{
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.versionName = "3.10.9";
		shadowOf( application.getPackageManager() ).installPackage( store );

		Intent bind = new Intent( "com.android.vending.billing.MarketBillingService.BIND" ).setPackage( "com.android.vending" );
		shadowOf( application ).setComponentNameAndServiceForBindServiceForIntent( bind, new ComponentName( "com.android.vending", "MarketBillingService" ), this );
	}
}
