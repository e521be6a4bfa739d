/*
 * Opens a store page for the path held in the Market95234_sublink string resource.
 * MarketLinkHelper decides whether the device is an Amazon device or has a market app, and the
 * code picks links to match. Each branch hands MarketLinkHelper.openMarketLink an app-store URI
 * and an http URI, except the market-app branch, which passes one link twice.
 */
package com.zentanex.kumpulansuarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * These methods handle opening the Market app
 */
public class Market95234 {

     public void runIntent(Context context) {
          Resources rc = context.getApplicationContext().getResources();
          String linkStr = rc.getString(R.string.Market95234_sublink);

          if (MarketLinkHelper.isAmazonDevice()) {

               String appId = MarketLinkHelper.getAmazonAppId(linkStr);

               // An empty id means no Amazon id could be taken from the sublink, so a toast is
               // shown and nothing opens.
               if (appId.length() > 0) {
                    MarketLinkHelper.openMarketLink(context
                            , "amzn://apps/" + appId
                            , "http://www.amazon.com/gp/mas/dl/" + appId
                    );
               } else {
                    // We failed to create a link
                    Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
               }

          } else if (MarketLinkHelper.hasMarketApp()) {

               String link = MarketLinkHelper.getMarketAppId(context, linkStr);

               // A null or empty link opens nothing and shows no message.
               if (link != null && !link.equals("")) {
                    MarketLinkHelper.openMarketLink(context, link, link);
               }

          } else {

               String link = linkStr.startsWith("details?") || linkStr.startsWith("developer?") ?
                       "http://play.google.com/store/apps/" + linkStr :
                       "http://play.google.com/store/" + linkStr;

               MarketLinkHelper.openMarketLink(context, "market://" + linkStr, link);

          }
     }
}
