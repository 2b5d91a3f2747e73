/*
 * Holds only compile-time int constants plus one string, in a top-level set of identifiers and
 * four nested classes: ADVERT bit flags, paired REQUEST and RESPONSE command numbers, and
 * RESPONSE_CODE status numbers. No code here reads or checks them. Callers pick a value by field
 * name, so each group is its own numbering and one number can mean different things in different
 * groups. Every REQUEST value has a RESPONSE field exactly 100 higher, so a reply number can be
 * paired with its request by arithmetic. VC_JSON is a query-string prefix that expects a value
 * appended after it.
 */
package com.android.core.general;

/**
 * Communication identifiers, server command codes and response codes.
 */
public class CommunicationConstants {	
	
	/**
	 * These identifiers step by 10 from 10 to 530 with no repeats, so a new one can take 540
	 * without clashing inside this group. They are a separate scale from REQUEST and RESPONSE:
	 * COMUNICATIONS_ADD_REJECTED_OFFER is 220, the same number as REQUEST.LOGIN_USER_COMMAND, and
	 * COMUNICATIONS_CHECK_APP_VERSION is 230, like REQUEST.VENUES_A2Z_COMMAND. A single switch
	 * therefore must not mix the two groups.
	 */
	public static final int COMUNICATIONS_STATUS               		          = 10;
	public static final int COMUNICATIONS_OFFER_REDEEMD          		      = 20;
	public static final int COMUNICATIONS_CHANNEL_LIST			             	  = 30;
	public static final int COMUNICATIONS_ADD_TO_LIST				              = 40;
	public static final int COMUNICATION_NEW_LIST				                  = 50;
	public static final int COMUNICATIONS_MULTIPLE_OFFERS		      		      = 60;
	public static final int COMUNICATIONS_DOWNLOAD_OFFER		            		  = 70;
	public static final int COMUNICATIONS_CHANGE_EMAIL			                	= 80;
	public static final int COMUNICATIONS_CHANGE_PASSWORD             		    = 90;
	public static final int COMUNICATIONS_MORE_LOCATIONS              		    = 100;
	public static final int COMUNICATIONS_MORE_OFFERS	             			      = 110;
	public static final int COMUNICATIONS_HISTORY		           				        = 120;
	public static final int COMUNICATIONS_SYNC_CLOUD		            				  = 130;
	public static final int COMUNICATIONS_DELETE_CLOUD		          				  = 140;
	public static final int COMUNICATIONS_REGISTER			           				    = 150;	
	public static final int COMUNICATIONS_SEARCH		              				    = 160; 
	public static final int COMUNICATIONS_FORGOT_PASSWORD	            		    = 170;
	public static final int COMUNICATIONS_LOGIN			            				      = 180;
	public static final int COMUNICATIONS_UPDATE_USER_DETAILS	            	  = 190;
	public static final int COMUNICATIONS_ADVERT_INFO	            			      = 200;
	public static final int COMUNICATIONS_DOMAIN_AUTHENTIFICATION	       	  = 210;
	public static final int COMUNICATIONS_ADD_REJECTED_OFFER	              	= 220;
	public static final int COMUNICATIONS_CHECK_APP_VERSION     	            = 230;
	public static final int COMUNICATIONS_ADD_CARD	              					  = 240;
	public static final int COMUNICATIONS_DELETE_CARD	              				  = 250;
	public static final int COMUNICATIONS_USER_CARD	                				= 260;
	/**
	 * OFFER_REDEEMD_SPLASH (270) is a separate identifier from OFFER_REDEEMD (20), so code
	 * matching 20 does not match 270.
	 */
	public static final int COMUNICATIONS_OFFER_REDEEMD_SPLASH  	            = 270;	
	public static final int COMUNICATIONS_SEND_TWEET                	        = 280;	
	public static final int COMUNICATIONS_SIGN_IN_TWITTER           	        = 290;
	public static final int COMUNICATIONS_USER_NEWS_FEED           	          = 300;
	public static final int COMUNICATIONS_VOUCHER_GENERATE	          	      = 310;
	/**
	 * Three identifiers in this group are spelled COMUNICATION_ without the final S: NEW_LIST at
	 * 50, this one, and NEW_LIST_LOCATION at 330. A search or lookup by the COMUNICATIONS_ prefix
	 * would skip them.
	 */
	public static final int COMUNICATION_NEW_LIST_KEEP_CACHE                = 320;
	public static final int COMUNICATION_NEW_LIST_LOCATION           				= 330; 
	public static final int COMUNICATIONS_OFFERS_PURCHASE           				= 340;
	public static final int COMUNICATIONS_USER_STATUS           						= 350;
	public static final int COMUNICATIONS_RESEND           						    = 360;
	public static final int COMUNICATIONS_GROUP_OFFER            					  = 370;
	public static final int COMUNICATIONS_SYNC_GROUP_OFFER          				= 380;
	public static final int COMUNICATIONS_EMAIL_OFFER            					  = 390;	
	public static final int COMUNICATIONS_STORE_LIST           				      = 400;
	public static final int COMUNICATIONS_RECORD_STATS           				    = 410;	
	public static final int COMUNICATIONS_CATEGORIES_LIST           				= 420;	
	public static final int COMUNICATIONS_VENUES_CATEGORIES_LIST           	= 430;
	public static final int COMUNICATIONS_ALERTS_FOR_ITEM           				= 440;
	public static final int COMUNICATIONS_USER_ALERTS           				    = 450;
	public static final int COMUNICATIONS_ADD_UPDATE_ALERT            			= 460;
	public static final int COMUNICATIONS_LOCATION_INFO           				  = 470;
	public static final int COMUNICATIONS_CITY_LIST           				      = 480;
	public static final int COMUNICATIONS_MERCHANT_CODE           				  = 490;
	/**
	 * Like every field here, this is a constant variable, so javac copies 500 into each class that
	 * uses it. After changing a value, those classes must be recompiled or they keep the old
	 * number.
	 */
	public static final int COMUNICATIONS_INIT                              = 500;	
	public static final int COMUNICATIONS_LOGIN_FACEBOOK                    = 510;
	public static final int COMUNICATIONS_ADD_FAVOURITE_VENUE               = 520;
	public static final int COMUNICATIONS_REMOVE_FAVOURITE_VENUE            = 530;
	
	/**
	 * Each value except ALL is a single bit, so several can be joined with | into one int and
	 * tested with &. For example, LISTINGS | INTERSTITIAL is 6; 6 & INTERSTITIAL is 4, which is
	 * non-zero, while 6 & APPSURVEYAd is 0. Although this is a non-static inner class, its fields
	 * can be read as CommunicationConstants.ADVERT.X without an instance, because they are static
	 * constant variables.
	 */
	public class ADVERT{
		/**
		 * ALL is 0 and sets no bit, so mask & ALL is always 0. A mask meaning ALL can only be
		 * recognised by comparing it with == 0, not by an & test.
		 */
		public static final int ALL = 0;
		/**
		 * The bit values 1, 8, 16, 256, 512 and 1024 belong to no field here, so a new flag can
		 * take one of them without overlapping an existing one.
		 */
		public static final int LISTINGS = 1 << 1;//2
		public static final int INTERSTITIAL = 1 << 2;//4
		public static final int APPSURVEYAd = 1 << 5;//32
		public static final int MAINSPONSOREDBYARGE = 1 << 6;//64
		public static final int FULLPAGEAPPENTRYINTERSTITIAL = 1 << 7;//128
		/**
		 * OR-ing every flag gives 2 + 4 + 32 + 64 + 128 + 2048 = 2278, so any combination stays a
		 * small positive int.
		 */
		public static final int PREREDEMPTION = 1 << 11; //2048
	}	
	
	/**
	 * Command numbers fall in two bands, 208 to 297 and 402 to 414, and none repeats. RESPONSE
	 * holds the counterpart of each, 100 higher, so for a request value r the matching reply is r
	 * + 100; for example, LOGIN_USER_COMMAND 220 pairs with RESPONSE.LOGIN_USER_COMMAND 320. These
	 * bands are disjoint from RESPONSE's 308 to 397 and 502 to 514, so between these two groups a
	 * single number shows whether it is a request or a response value.
	 */
	public class REQUEST{
		/**
		 * 220 to 223 are consecutive, then 224 is not taken by any field in this class.
		 */
		public static final int LOGIN_USER_COMMAND 						        	            = 220;
		public static final int PASSWORD_REMINDER_BY_USER_COMMAND 					          = 221;
		public static final int PASSWORD_REMINDER_BY_EMAIL_COMMAND 					          = 222;
		public static final int OFFLINE_OFFER_DOWNLOAD_COMMAND 							          = 223;
		public static final int OFFER_REDEEM_MANY_COMMAND 								            = 225;
		public static final int VENUE_MULTI_UNBOOKMARK_COMMAND 							          = 226;
		public static final int OFFER_MULTI_DECLOUD_COMMAND 							            = 227;
		public static final int LATEST_OFFERS_COMMAND 									              = 228;
		public static final int POPULAR_OFFERS_COMMAND									              = 229;
		public static final int VENUES_A2Z_COMMAND										                = 230;
		/**
		 * Values 231 to 234 and 236 are not taken by any REQUEST field. A new command placed there
		 * would need its RESPONSE partner at 331 to 334 or 336, which are also free.
		 */
		public static final int OFFER_SINGLE_WITH_LOCATION_COMMAND 						          = 235;
		public static final int VENUE_ALL_OFFERS_WITH_LOCATION_COMMAND 					        = 237;
		public static final int OFFER_BRANCH_REDEEM_GET_SIMILAR_COMMAND 		          = 238;
		public static final int REGISTER_USER_COMMAND 									              = 239;
		public static final int NEAREST_OFFERS_COMMAND 									              = 240;
		public static final int VENUE_BRANCHES_LOCATION_COMMAND 								          = 241;
		public static final int UPDATE_SAVINGS_COMMAND 									              = 242;
		public static final int FEATURED_VENUES_COMMAND 								                = 243;
		/**
		 * Three cloud fields carry separate numbers: this one at 244, SYNC_DEAL_CLOUD at 288 and
		 * SYNCHRONIZE_CLOUD_COUPONS at 413. Each pairs only with its own RESPONSE value 100
		 * higher.
		 */
		public static final int SYNCHRONIZE_CLOUD 									                  = 244;
		public static final int ADD_REJECTED_OFFER_COMMAND 								            = 245;
		public static final int USER_FAVORITE_POPULAR_VENUES_COMMAND 			              = 246;
		public static final int USER_FAVORITE_NEAREST_VENUES_COMMAND 				            = 247;
		public static final int USER_FAVORITE_AZ_VENUES_COMMAND						            		= 248;
		public static final int ALL_VENUES_A2Z_LIST_COMMAND								            	= 249;
		/**
		 * Its RESPONSE partner is spelled APPLETRANSACTIONCOMMAND (350), so pairing by identical
		 * field name fails here even though the plus-100 rule holds.
		 */
		public static final int APPLE_TRANSACTION_COMMAND										            = 250;
		public static final int USER_SUBSCRIPTION_STATUS_COMMAND						            	= 251;
		public static final int SUBSCRIPTION_PURCHASE_HISTORY_COMMAND				            	= 252;
		public static final int MOBILE_ONLINE_CODES_COMMAND							            		= 253;
		public static final int EMAIL_ONLINE_OFFER_COMMAND							            		= 254;
		public static final int UPDATE_USER_DETAILS_COMMAND							              = 255;
		public static final int NOTIFICATION_OFFERS_COMMAND							              = 256;
		public static final int SINGLE_NOTIFICATION_OFFER_COMMAND				              	= 257;
		public static final int REGISTRATION_STATUS_COMMAND								              = 258;
		public static final int RECORD_CRASH_LOGS_COMMAND									            	= 259;
		public static final int NEWSLETTER_OPTIN_COMMAND									            = 260;
		public static final int APP_ADVERTS_STATUS_COMMAND								              = 261;	
		public static final int USE_PROMOTION_CODE_COMMAND								              = 262;
		public static final int ADD_USER_FAVOURITE_VENUE_COMMAND					              	= 263;
		public static final int USER_FAVOURITE_VENUE_LISTING_COMMAND					            = 264;	
		public static final int REMOVE_USER_FAVOURITE_VENUE_COMMAND					              = 265;
		public static final int ADVERT_INFO_COMMAND			                        	          = 266;
		public static final int CHANNEL_LIST_COMMAND			                              = 267;
		public static final int PROCESS_CHANNEL_COMMAND			                            = 268;
		public static final int HELLO_COMMAND			                                      = 269;
		public static final int CHANNEL_OFFER_A2Z_COMMAND		                                = 270;
		public static final int CHANNEL_OFFER_NEAREST_COMMAND		                            = 271;
		public static final int CHANNEL_OFFER_POPULAR_COMMAND		                            = 272;
		public static final int DOMAIN_AUTHENTICATION_COMMAND			                        = 273;
		public static final int OFFER_DOWNLOAD_REDEEM_COMMAND			                        = 274;
		public static final int ADD_CARD_COMMAND			                                      = 275;
		public static final int DELETE_CARD_COMMAND			                                    = 276;
		public static final int USER_CARDS_COMMAND			                                    = 277;
		public static final int OFFERS_PURCHASE_COMMAND			                                = 278;
		public static final int CHECK_APP_VERSION_COMMAND		                                  = 279;
		public static final int USER_NEWS_FEED_COMMAND		                                    = 280;
		/**
		 * The RESPONSE partner drops the _COMMAND suffix and is named VOUCHER_CODE_GENERATE (381).
		 */
		public static final int VOUCHER_CODE_GENERATE_COMMAND		                              = 281;
		/**
		 * 282 and 283 are skipped between this field and VOUCHER_CODE_GENERATE_COMMAND, and 382
		 * and 383 are skipped in RESPONSE as well.
		 */
		public static final int SMART_VENUES_COMMAND		                                          = 284;
		public static final int GROUP_OFFER_COMMAND		                                          = 285;
		public static final int USER_STATUS_COMMAND		                                          = 286;
		public static final int ALL_OFFERS_COMMAND		                                          = 287;
		public static final int SYNC_DEAL_CLOUD		                                          		= 288;
		public static final int GROUP_OFFER_REDEEM		                                          = 289;
		public static final int RESEND_ACTIVATION_EMAIL                                         = 290;
		public static final int STORE_LIST_COMMAND                                              = 291;
		public static final int UPDATE_USER_COMMAND                                             = 292;
		public static final int REDEEM_MERCHANT_CODE_COMMAND                                    = 293;
		public static final int LOGIN_MERCHANT_COMMAND                                          = 294;
		public static final int EXPIRING_OFFERS_COMMAND                                         = 295;
		public static final int RECORD_BROWSE_STATS_COMMAND                                     = 296;
		public static final int RECORD_AD_STATS_COMMAND                                         = 297;
		/**
		 * Two differently numbered city fields exist: CITY_LIST_COMMAND is 213 and CITY_LIST is
		 * 408, with replies at 313 and 508. The two numbers never compare equal, so one cannot
		 * stand in for the other.
		 */
		public static final int CITY_LIST_COMMAND                                               = 213;
		/**
		 * From here on, fields leave the 208 to 297 band and use 402 to 408 and 410 to 414,
		 * declared out of numeric order. 401 and 409 are not taken.
		 */
		public static final int VENUES_CATEGORIES_LIST                                          = 407;
		public static final int USER_ALERT_LIST                                                 = 406;
		public static final int ALERTS_FOR_ITEM                                                 = 404;
		public static final int ADD_UPDATE_USER_ALERT                                           = 405;
		public static final int LOCATION_INFO_COMMAND                                           = 402;
		public static final int CITY_LIST                                                       = 408;
		public static final int CATEGORIES_LIST                                                 = 403;
		/**
		 * VENUE_BOOKMARK_COMMAND, SHARE_APP_COMMAND, USER_HISTORY_COMMAND and
		 * USER_COMMENTS_COMMAND (208, 217, 216, 219) sit below the 220 start of the main run. 209
		 * to 212, 214, 215 and 218 stay free.
		 */
		public static final int VENUE_BOOKMARK_COMMAND                                          = 208;
		public static final int SHARE_APP_COMMAND                                               = 217;
		public static final int USER_HISTORY_COMMAND                                            = 216;
		public static final int USER_COMMENTS_COMMAND                                           = 219;
		public static final int LOGIN_USER_FACEBOOK                                             = 412;
		public static final int SYNCHRONIZE_CLOUD_COUPONS                                       = 413;
        public static final int VERIFY_PURCHASE_AND_GET_OFFER                                       = 414;
		/**
		 * INIT_COMMAND (411) and OFFER_REDEEM_COMMAND (410) come after 412 to 414 in the source.
		 * Declaration order has no effect on the values.
		 */
		public static final int INIT_COMMAND                                                    = 411;
        /**
         * This value is distinct from OFFER_REDEEM_MANY_COMMAND (225) and
         * OFFER_DOWNLOAD_REDEEM_COMMAND (274), so each redeem variant must be matched on its own
         * number.
         */
        public static final int OFFER_REDEEM_COMMAND                                            = 410;
		
		
	}
	
	/**
	 * Each field is its REQUEST namesake plus 100; for example, INIT_COMMAND 411 becomes 511 and
	 * CITY_LIST_COMMAND 213 becomes 313. SEARCH_OFFER_VENUE_COMMAND is the one field with no
	 * REQUEST field behind it.
	 */
	public class RESPONSE{
		public static final int LOGIN_USER_COMMAND 						                	  		= 320;
		public static final int PASSWORD_REMINDER_BY_USER_COMMAND 					          	= 321;
		public static final int PASSWORD_REMINDER_BY_EMAIL_COMMAND 					          	= 322;
		public static final int OFFLINE_OFFER_DOWNLOAD_COMMAND 							          	= 323;
		/**
		 * 324 would pair with a request of 224, but no REQUEST field holds 224, so this value
		 * cannot be reached by adding 100 to a known request.
		 */
		public static final int SEARCH_OFFER_VENUE_COMMAND 										          = 324;
		public static final int OFFER_REDEEM_MANY_COMMAND 										            = 325;
		public static final int VENUE_MULTI_UNBOOKMARK_COMMAND 							          	= 326;
		public static final int OFFER_MULTI_DECLOUD_COMMAND 							            	= 327;
		public static final int LATEST_OFFERS_COMMAND 									            		= 328;
		public static final int POPULAR_OFFERS_COMMAND									            		= 329;
		public static final int VENUES_A2Z_COMMAND										          			= 330;
		public static final int OFFER_SINGLE_WITH_LOCATION_COMMAND 						          	= 335;
		public static final int VENUE_ALL_OFFERS_WITH_LOCATION_COMMAND 					        	= 337;
		public static final int OFFER_BRANCH_REDEEM_GET_SIMILAR_COMMAND         		      	= 338;
		public static final int REGISTER_USER_COMMAND 									            		= 339;
		public static final int NEAREST_OFFERS_COMMAND 									            		= 340;
		public static final int VENUE_BRANCHES_LOCATION_COMMAND 								          = 341;
		public static final int UPDATE_SAVINGS_COMMAND 									            		= 342;
		public static final int FEATURED_VENUES_COMMAND 								            				= 343;
		public static final int SYNCHRONIZE_CLOUD 									            				= 344;
		public static final int ADD_REJECTED_OFFER_COMMAND 								            			= 345;
		public static final int USER_FAVORITE_POPULAR_VENUES_COMMAND 			          				= 346;
		public static final int USER_FAVORITE_NEAREST_VENUES_COMMAND 				            		= 347;
		public static final int USER_FAVORITE_AZ_VENUES_COMMAND						            		  = 348;
		public static final int ALL_VENUES_A2Z_LIST_COMMAND					            			  	= 349;
		/**
		 * Same value rule as its REQUEST partner APPLE_TRANSACTION_COMMAND (250 + 100), under a
		 * name without underscores.
		 */
		public static final int APPLETRANSACTIONCOMMAND										            		= 350;
		public static final int USER_SUBSCRIPTION_STATUS_COMMAND							            	= 351;
		public static final int SUBSCRIPTION_PURCHASE_HISTORY_COMMAND				            	= 352;
		public static final int MOBILE_ONLINE_CODES_COMMAND							            		  = 353;
		public static final int EMAIL_ONLINE_OFFER_COMMAND							            		  = 354;
		public static final int UPDATE_USER_DETAILS_COMMAND							              	= 355;
		public static final int NOTIFICATION_OFFERS_COMMAND							              	= 356;
		public static final int SINGLE_NOTIFICATION_OFFER_COMMAND				              		= 357;
		public static final int REGISTRATION_STATUS_COMMAND								              	= 358;
		public static final int RECORD_CRASH_LOGS_COMMAND									            	= 359;
		public static final int NEWSLETTER_OPTIN_COMMAND									            	= 360;
		public static final int APP_ADVERTS_STATUS_COMMAND								              	= 361;
		public static final int USE_PROMOTION_CODE_COMMAND								              	= 362;
		public static final int ADD_USER_FAVOURITE_VENUE_COMMAND					              	  = 363;
		public static final int USER_FAVOURITE_VENUE_LISTING_COMMAND					            	= 364;
		public static final int REMOVE_USER_FAVOURITE_VENUE_COMMAND					              = 365;
		public static final int ADVERT_INFO_COMMAND			                        	          	= 366;
		public static final int CHANNEL_LIST_COMMAND			                              		= 367;
		public static final int PROCESS_CHANNEL_COMMAND			                            		= 368;
		public static final int HELLO_COMMAND			                                      		= 369;
		public static final int CHANNEL_OFFER_A2Z_COMMAND		                                	= 370;
		public static final int CHANNEL_OFFER_NEAREST_COMMAND		                            = 371;
		public static final int CHANNEL_OFFER_POPULAR_COMMAND		                            = 372;
		public static final int DOMAIN_AUTHENTICATION_COMMAND			                        	= 373;
		public static final int OFFER_DOWNLOAD_REDEEM_COMMAND			                        	= 374;
		public static final int ADD_CARD_COMMAND			                                  		= 375;
		public static final int DELETE_CARD_COMMAND			                                  		= 376;
		public static final int USER_CARDS_COMMAND			                                  		= 377;
		public static final int OFFERS_PURCHASE_COMMAND			                                = 378;
		public static final int CHECK_APP_VERSION_COMMAND		                                  = 379;
		public static final int USER_NEWS_FEED_COMMAND		                                    = 380;
		public static final int VOUCHER_CODE_GENERATE                                         	= 381;
		public static final int SMART_VENUES_COMMAND		                                    	= 384;
		public static final int GROUP_OFFER_COMMAND		                                    		= 385;
		public static final int USER_STATUS_COMMAND		                                    		= 386;
		public static final int ALL_OFFERS_COMMAND		                                    		= 387;
		public static final int SYNC_DEAL_CLOUD		                                    				= 388;
		public static final int GROUP_OFFER_REDEEM		                                    			= 389;
		public static final int RESEND_ACTIVATION_EMAIL		                                  = 390;
		public static final int STORE_LIST_COMMAND                                      			= 391;
		public static final int UPDATE_USER_COMMAND                                     			= 392;
		public static final int REDEEM_MERCHANT_CODE_COMMAND                            			= 393;
		public static final int LOGIN_MERCHANT_COMMAND                                  			= 394;
		public static final int EXPIRING_OFFERS_COMMAND                                 			= 395;
		public static final int RECORD_BROWSE_STATS_COMMAND                             			= 396;
		public static final int RECORD_AD_STATS_COMMAND                                 			= 397;
		public static final int CITY_LIST_COMMAND                                       			= 313;
		/**
		 * 502, 503, 504 and 506 appear both here and in RESPONSE_CODE as payment states. A bare
		 * number is therefore ambiguous unless it is read together with the field it was compared
		 * against.
		 */
		public static final int VENUES_CATEGORIES_LIST                                 				= 507;
		public static final int USER_ALERT_LIST                                  							= 506;
		public static final int ALERTS_FOR_ITEM                                  							= 504;
		public static final int ADD_UPDATE_USER_ALERT                                					= 505;
		public static final int LOCATION_INFO_COMMAND                                				 	= 502;
		public static final int CITY_LIST                                     								= 508;
		public static final int CATEGORIES_LIST                               								= 503;
		public static final int VENUE_BOOKMARK_COMMAND 	                                         = 308;
		public static final int SHARE_APP_COMMAND                                               = 317;
		public static final int USER_HISTORY_COMMAND                                            = 316;
		public static final int USER_COMMENTS_COMMAND                                           = 319;
		public static final int LOGIN_USER_FACEBOOK                                             = 512;
		public static final int SYNCHRONIZE_CLOUD_COUPONS                                       = 513;
        public static final int VERIFY_PURCHASE_AND_GET_OFFER                                       = 514;
		/**
		 * INIT_COMMAND follows the same rule as the rest: 411 + 100 = 511.
		 */
		public static final int INIT_COMMAND                                                    = 511;
        public static final int OFFER_REDEEM_COMMAND                                            = 510;
		
		
	}
	
	/**
	 * The string ends with an empty cmd= parameter, so text appended directly becomes that
	 * parameter's value; appending "269" gives JsonCommand.axd?zip=true&cmd=269. It has no scheme
	 * or host, so a base address has to be placed before it.
	 */
	public static final String VC_JSON         = "JsonCommand.axd?zip=true&cmd=";			
			
	/**
	 * Every status number in this class is distinct. NONE is 0 and the rest run mostly from 100
	 * upward, with a block at 502 to 517 and the lone value 666. Several numbers are declared out
	 * of order, so reading down the list is no guide to which values are free. 123 to 126, 130,
	 * 137, 142, 145 to 148, 162, 165, 168 and 169 are unused.
	 */
	public class RESPONSE_CODE
	{
		/**
		 * Being 0, NONE equals the default value of an int field that was never assigned, so such
		 * a field reads the same as NONE.
		 */
		public static final int NONE 										= 0;
		/**
		 * 116 is declared here, though numerically it sits between TRANSACTION_ALREADY_USED (115)
		 * and EMAIL_ACTIVATION_REQUIRED (117).
		 */
		public static final int MISSING_PARAMETERS_EXCEPTION 				= 116;
		public static final int ADMIN_SECURITY  							= 100;
		public static final int SERVER_ERROR                                = 101;
		public static final int DATABASE_ERROR                              = 102;
		public static final int CATEGORY_ERROR                              = 103;
		public static final int OBJECT_NULL_OR_UNDEFINED                    = 104;
		public static final int UNRECOGNISED_COMMAND                        = 105;
		public static final int USER_ALREADY_REGISTERED                     = 106;
		public static final int EMAIL_ADDRESS_EXISTS                        = 107;
		public static final int OFFER_UNAVAILABLE                           = 108;
		public static final int USER_NOT_FOUND                              = 109;
		public static final int USER_SECURITY_ERROR                         = 110;
		public static final int OFFER_LIMIT_REACHED                         = 111;
		public static final int SCREEN_NAME_UNAVAILABLE                     = 112;
		public static final int PAYMENT_UNAUTHORIZED                        = 113;
		public static final int PREMIUM_PURCHASE_REQUIRED                   = 114;
		public static final int TRANSACTION_ALREADY_USED 					= 115;
		public static final int EMAIL_ACTIVATION_REQUIRED 					= 117;
		public static final int USER_PERMISSION_DENIED						= 118;
		
		/**
		 * 119 to 122 continue directly after USER_PERMISSION_DENIED (118) without a gap.
		 */
		public static final int GEO_POSITION_REQUIRED						= 119;
		public static final int HEAVY_SERVER_LOAD							= 120;
		public static final int APP_UPDATE_REQUIRED							= 121;
		public static final int APP_VERSION_CORRUPT							= 122;
		
		public static final int NUMBER_ALREADY_REGISTERED					= 127;
		public static final int INVALID_PARAMETER_EXCEPTION					= 128;
		public static final int MSISDN_ACTIVATION_REQUIRED					= 129;
		public static final int SMSPREFIX_ALREADY_EXISTS					= 131;
		public static final int INVALID_DEVICE_TOKEN						= 132;
		public static final int MESSAGE_LENGTH_EXCEEDED						= 133;
		public static final int INVALID_REQUEST_FORMAT						= 134;		
		public static final int CHANNEL_NOT_VALIDATED						= 135;	
		
		/**
		 * 136 is followed by 140, 139 and 138 in descending order. 137 belongs to no field.
		 */
		public static final int OFFER_IN_CLOUD								= 136;
		public static final int OFFER_NOT_FOUND								= 140;
		public static final int VOUCHER_CODE_NOT_SERVER_GENERATED			= 139;
		public static final int ACCOUNT_DELETED								= 138;
		
		public static final int ZERO_VOUCHER_CODES_AVAILABLE_FOR_OFFER		= 141;
		public static final int OFFER_BIDS_AVAILABLE_BREACHED				= 143;
		public static final int OFFER_NOT_VALID_TO_REDEEM					= 144;
		
		/**
		 * 149 to 152 form a contiguous run of domain validation fields.
		 * DOMAIN_VALIDATION_SMS_ACCOUNT_NOT_FOUND (154) shares that prefix but is declared after
		 * COMPETITION_ENTRY_FAILED (153).
		 */
		public static final int DOMAIN_VALIDATION_FAILED					= 149;
		public static final int DOMAIN_VALIDATION_REFERENCE_MISMATCH		= 150;
		public static final int DOMAIN_VALIDATION_REFERENCE_NOT_FOUND		= 151;
		public static final int DOMAIN_VALIDATION_NOT_CONFIRMED				= 152;
		
		public static final int COMPETITION_ENTRY_FAILED					=153;

        public static final int DOMAIN_VALIDATION_SMS_ACCOUNT_NOT_FOUND     =154;
        public static final int INVALID_OFFER_REFERENCE                     =155;

		/**
		 * The competition fields are split: COMPETITION_ENTRY_FAILED is 153, the others run 157 to
		 * 160, and the VF_ fields at 156 and 161 sit on either side of them.
		 */
		public static final int VF_NON_VODAFONE_CTN							=156;
		public static final int COMPETITION_NOT_AVAILABLE					=157;
		public static final int COMPETITION_NOT_STARTED						=158;
		public static final int COMPETITION_HAS_FINISHED					=159;
		public static final int COMPETITION_ALREADY_ENTERED					=160;
		public static final int VF_INVALID_CTN								=161;
		
		/**
		 * 162 and 165 are skipped around these fields.
		 */
		public static final int TOKEN_AUTHENTICATION_EXCEPTION              =163;
		public static final int ACCOUNT_TEMPORARILY_LOCKED					=164;
		public static final int INCORRECT_TRANSACTION_AMOUNT				=166;		
		public static final int TRANSACTION_NOT_FOUND						=167;
		
		//-- Loyalty Services error codes
		public static final int USER_HAS_NO_FAVOURITE						=170;
		
		//-- Product Subscriptions		
		public static final int PAYMENT_REQUEST_ERROR						=  502;
		/**
		 * The payment fields from PAYMENT_REQUEST_ERROR onward use 502 to 516, far from the 100 to
		 * 170 range. A check such as code >= 100 && code < 200 would not catch them.
		 */
		public static final int PAYMENT_DETAILS_INVALID         			=  503;
		public static final int PAYMENT_DEFERRED                    		=  504;
		public static final int PAYMENT_TAKEN                       	  =  506;
		public static final int PAYMENT_RESPONSE_ERROR                	=  509;
		public static final int PAYMENT_ABANDONED_BY_SYSTEM             = 516;
		
		/**
		 * 666 is the largest value in the class, and it is declared before INFRASTRUCTURE_ERROR
		 * even though it is numerically far above it.
		 */
		public static final int NULL_RESPONSE								=  666;
		/**
		 * 517 directly follows PAYMENT_ABANDONED_BY_SYSTEM's 516, though the two are not declared
		 * side by side.
		 */
		public static final int INFRASTRUCTURE_ERROR							= 517;
		
	}
}
