package com.talmerel.database.hibernate.util;

import com.talmerel.database.hibernate.facade.ScanResultFacade;

import java.util.List;

/**
 * Pairs a candidate result with its similarity score, line distance and a reference offset, so the
 * closest candidate can be picked.
 */
public class ScanResultSimilarity
{
	private final ScanResultFacade result;
	private final double similarity;
	private final int lineDistance;
	private final int offset;
	
	public ScanResultSimilarity(ScanResultFacade result, double similarity, int lineDistance, int offset)
	{
		this.result = result;
		this.similarity = similarity;
		this.lineDistance = lineDistance;
		this.offset = offset;
	}
	
	// Return the match with the lowest similarity value and line distance seen so far;
	// among those, prefer the smallest offset difference, except that TODO, INVALID
	// and IGNORE results are taken regardless of offset difference.
	// Returns null if the list is null or empty.
	public static ScanResultFacade getClosest(List<ScanResultSimilarity> similarList)
	{
		if(similarList == null || similarList.size() == 0)
			return null;
		
		double lastSimilarity = Double.MAX_VALUE;
		int lastLineDistance = Integer.MAX_VALUE;
		int lastOffsetDiff = Integer.MAX_VALUE;
		ScanResultFacade returnResult = null;
		
		for(ScanResultSimilarity item : similarList)
		{
			// Both values must be no worse than the best so far. Ties pass, so a later equal item
			// can replace an earlier one.
			if(lastSimilarity < item.similarity || lastLineDistance < item.lineDistance)
				continue;
			
			// For example, offset 120 against a result offset of 100 gives 20.
			int diff = Math.abs(item.offset - item.result.getOffset());

			// The status must be non-null, since equals is called on it.
			String status = item.result.getStatus();
			if(status.equals(ScanStatusType.TODO.toLowerCase()) || status.equals(ScanStatusType.INVALID.toLowerCase()) || status.equals(ScanStatusType.IGNORE.toLowerCase()))
			{
				// TODO, INVALID and IGNORE results are taken without comparing offsets
				lastOffsetDiff = diff;
				lastSimilarity = item.similarity;
				lastLineDistance = item.lineDistance;
				returnResult = item.result;
			}
			else if(diff < lastOffsetDiff)
			{
				lastOffsetDiff = diff;
				lastSimilarity = item.similarity;
				lastLineDistance = item.lineDistance;
				returnResult = item.result;
			}
		}
		
		return returnResult;
	}

}
