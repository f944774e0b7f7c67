/*
 * Models a rule that schedules a campaign's ad in a zone once a named event reaches a threshold,
 * with storage through HappAdRulesModel. getTriggeredRules increments the event's count and
 * returns the rules whose AFTER or EVERY threshold matches the new count. updateRules syncs the
 * stored rules with a fresh set by campaign. Each rule it keeps or adds goes through triggerIfDue,
 * which schedules the ad through AdScheduler if the already recorded count meets the threshold.
 */
package com.syvavo.ads.model;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.db.HappAdRulesModel;
import com.syvavo.ads.db.HappAdSqliteOpenHelper;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Rule implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String campaign;
	protected int delayHour, delayDay;
	protected String delayType;
	protected int zoneId;
	protected String adType;
	
	/**
	 * thresholdType is compared ignoring case with the AFTER and EVERY names, and thresholdValue
	 * is the event count it is tested against.
	 */
	protected String thresholdType;
	protected long thresholdValue;
	
	protected String eventName;
	protected boolean executed;
	
	public Rule(String campaign, int delayHour, int delayDay, String delayType, 
					int zoneId, String adType, String thresholdType, long thresholdValue, String eventName, boolean executed)
	{
		this.setCampaign(campaign);
		this.setDelayHour(delayHour);
		this.setDelayDay(delayDay);
		this.setDelayType(delayType);
		this.setZoneId(zoneId);
		this.setAdType(adType);
		this.setThresholdType(thresholdType);
		this.setThresholdValue(thresholdValue);
		this.setEventName(eventName);
		this.setExecuted(executed);
	}
	
	public Rule(){}

	public String getCampaign()
	{
		return campaign;
	}

	public void setCampaign(String campaign)
	{
		this.campaign = campaign;
	}

	public int getDelayHour()
	{
		return delayHour;
	}

	public void setDelayHour(int delayHour)
	{
		this.delayHour = delayHour;
	}

	public int getDelayDay()
	{
		return delayDay;
	}

	public void setDelayDay(int delayDay)
	{
		this.delayDay = delayDay;
	}

	public String getDelayType()
	{
		return delayType;
	}

	public void setDelayType(String delayType)
	{
		this.delayType = delayType;
	}

	public int getZoneId()
	{
		return zoneId;
	}

	public void setZoneId(int zoneId)
	{
		this.zoneId = zoneId;
	}

	public String getAdType()
	{
		return adType;
	}

	public void setAdType(String adType)
	{
		this.adType = adType;
	}

	public String getThresholdType()
	{
		return thresholdType;
	}

	public void setThresholdType(String thresholdType)
	{
		this.thresholdType = thresholdType;
	}

	public long getThresholdValue()
	{
		return thresholdValue;
	}

	public void setThresholdValue(long thresholdValue)
	{
		this.thresholdValue = thresholdValue;
	}

	public String getEventName()
	{
		return eventName;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public boolean isExecuted()
	{
		return executed;
	}

	public void setExecuted(boolean executed)
	{
		this.executed = executed;
	}

	/**
	 * Returns what HappAdRulesModel.getCampaignsByEvent gives, and getTriggeredRules treats each
	 * entry as a campaign string.
	 */
	public static List getEventNames(Context context, String event)
	{
		return HappAdRulesModel.getCampaignsByEvent(context, event);
	}
	
	public static List getRulesForEvent(Context context, String campaign)
	{
		return HappAdRulesModel.getRulesByCampaign(context, campaign);
	}
	
	/**
	 * The count is incremented before matching, so it includes this occurrence. AFTER fires only
	 * when the count equals the value exactly: with a value of 3 it fires on the third call alone.
	 * Returns null when there are no campaigns or rules, and an empty list when rules exist but
	 * none match. An exception is printed, and whatever had been collected is returned.
	 */
	public static List getTriggeredRules(Context context, String event)
	{
		List rules = null;
		int count = Event.incrementCount(context, event);
		
		try
		{
			List campaigns = Rule.getEventNames(context, event);
			
			if (campaigns != null && campaigns.size() > 0)
			{
				Iterator itr = campaigns.iterator();
				while (itr.hasNext())
				{
					String campaign = (String)itr.next();
					
					if (campaign != null && !campaign.equalsIgnoreCase(""))
					{
						List list = Rule.getRulesForEvent(context, campaign);
						
						if (list != null && list.size() > 0)
						{
							Iterator itrRule = list.iterator();
							while (itrRule.hasNext())
							{
								Rule rule = (Rule)itrRule.next();
								
								if (rule != null)
								{
									String tType = rule.getThresholdType();
									long tVal = rule.getThresholdValue();

									if (rules == null) rules = new ArrayList();
									
									// A threshold type of null matches neither type, so the rule
									// does not fire.
									if (HappAdSqliteOpenHelper.THRESHOLD_TYPE.AFTER.name().equalsIgnoreCase(tType))
									{
										if (count == tVal) rules.add(rule);
									}
									else if (tVal != 0 && HappAdSqliteOpenHelper.THRESHOLD_TYPE.EVERY.name().equalsIgnoreCase(tType))
									{
										Log.v("Every", count%tVal +"");
										// EVERY fires on multiples: value 3 fires at 3, 6, 9; a
										// value of 0 never fires.
										if (count%tVal == 0) rules.add(rule);
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return rules;
	}
	
	public static void saveRules(Context context, List rules)
	{
		HappAdRulesModel.saveRules(context, rules);
	}
	
	/**
	 * Marks and saves only the first rule of the campaign whose zone matches, and returns the
	 * update's result. It returns false when the campaign is empty or no zone matches.
	 */
	public static boolean markExecuted(Context context, String campaign, int zoneId)
	{
		if (campaign != null && !campaign.equalsIgnoreCase(""))
		{
			List rules = Rule.getRulesForEvent(context, campaign);
			
			if (rules != null && rules.size() > 0)
			{
				Iterator itr = rules.iterator();
				while (itr.hasNext())
				{
					Rule rule = (Rule)itr.next();
					if (rule != null)
					{
						if (rule.getZoneId() == zoneId)
						{
							rule.setExecuted(true);

							return HappAdRulesModel.updateRule(context, rule);
						}
					}
				}
			}
		}
		
		return false;
		
	}
	
	/**
	 * Current rules are loaded first, and every one whose campaign matches a new rule is removed
	 * from that list. Whatever is left is deleted at the end. Example: stored A and B with new A
	 * and C updates A, inserts C and deletes B. A null or empty new list deletes every stored
	 * rule.
	 */
	public static void updateRules(Context context, List newRules)
	{
		List currRules = HappAdRulesModel.getAllRules(context);
		
		if (newRules != null && newRules.size() > 0)
		{
			if (currRules != null && currRules.size() > 0)
			{
				Iterator itr = newRules.iterator();
				while (itr.hasNext())
				{
					Rule newRule = (Rule)itr.next();
					String campaign = newRule.getCampaign();
					
					if (newRule != null && campaign != null && !campaign.equalsIgnoreCase(""))
					{
						// Matching Rule Exists
						if (HappAdRulesModel.getRuleId(context, campaign) != -1)
						{
							HappAdRulesModel.updateRule(context, newRule);
							
							// Remove updated rule
							for (int i=0; i<currRules.size(); i++)
							{
								Rule currRule = (Rule)currRules.get(i);
								
								// The index steps back after each removal so the next element
								// is not skipped.
								if (currRule.getCampaign().equalsIgnoreCase(campaign))
								{
									currRules.remove(currRule);
									i--;
									Log.v("Rule", "Removed Rule on Update: " +currRule.toString());
								}
							}
						}
						else // New Rule
						{
							HappAdRulesModel.insertRule(context, newRule);
							Log.v("Rule", "No Matching rule that exists: " +newRule.toString());
						}
						
						Rule.triggerIfDue(context, newRule);
					}
				}
			}
			else // No Old Rule exists
			{
				// With no stored rules, the whole new set is saved in one call and each rule is
				// then checked against past events.
				Rule.saveRules(context, newRules);
				Log.v("Rule", "No Rules exists, insertings all new rules");
				
				if (newRules != null && newRules.size() > 0)
				{
					Iterator itr = newRules.iterator();
					while (itr.hasNext())
					{
						Rule rule = (Rule)itr.next();
						if (rule != null)
							Rule.triggerIfDue(context, rule);
					}
				}
			}
		}
		
		// Delete Old Rules
		if (currRules != null && currRules.size() > 0)
		{
			Iterator itr = currRules.iterator();
			while (itr.hasNext())
			{
				Rule oldRule = (Rule)itr.next();
				if (oldRule != null)
				{
					HappAdRulesModel.deleteRule(context, oldRule);
					Log.v("Rule", "Removed old rule: " +oldRule.toString());
				}
			}
		}
	}
	
	/**
	 * Unlike getTriggeredRules, AFTER fires when the recorded count is at least the value, so
	 * rules catch up on events that already happened. Example: AFTER 3 with a stored count of 5
	 * schedules, while EVERY 2 with a count of 5 does not. Nothing happens when the event name is
	 * empty or the event was never recorded.
	 */
	private static void triggerIfDue(Context context, Rule rule)
	{
		if (rule != null)
		{
			Event event = null;
			String eventName = rule.getEventName();
			
			if (eventName != null && !eventName.equalsIgnoreCase(""))
			{
				event = Event.findEvent(context, eventName);
			}
			
			if (event != null)
			{
				int count = event.getCount();

				String thresholdType = rule.getThresholdType();
				// The long value is narrowed to int; a value of 0 never triggers EVERY.
				int thresholdValue = (int)rule.getThresholdValue();
				
				boolean execute = false;
				
				if (HappAdSqliteOpenHelper.THRESHOLD_TYPE.AFTER.name().equalsIgnoreCase(thresholdType))
				{
					if (event.getCount() >= thresholdValue) execute = true;
				}
				else if (thresholdValue != 0 && HappAdSqliteOpenHelper.THRESHOLD_TYPE.EVERY.name().equalsIgnoreCase(thresholdType))
				{
					Log.v("Every", count%thresholdValue +"");
					if (event.getCount()%thresholdValue == 0)
					{
						execute = true;
					}
				}

				if (execute)
				{
					Log.v("Rule Triggered for past event", rule.toString());
					AdScheduler.scheduleNext(context, new ScheduleList(rule.getCampaign(), rule.getZoneId(), rule.getAdType(), "", 0, 0, 0), false, false);
				}
			}
		}
	}
	
	@Override
	public String toString()
	{
		// Used in the log lines written by updateRules and triggerIfDue.
		return "Rule [campaign=" + campaign + ", delayHour=" + delayHour
				+ ", delayDay=" + delayDay + ", delayType=" + delayType
				+ ", zoneId=" + zoneId + ", adType=" + adType
				+ ", thresholdType=" + thresholdType + ", thresholdValue="
				+ thresholdValue + ", eventName=" + eventName + ", isExecuted="
				+ executed + "]";
	}
}
