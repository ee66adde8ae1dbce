package net.jalnedor.appdriver.sdk;

/**
 * Result of a reward request as filled in by ResultParser.
 */
public class AdResult
{

	private int mediaCount;
	private int successCount;
	private int score;
	private int point;
	private int code;


	/**
	 * code is not set here and keeps the field default 0.
	 */
	AdResult()
	{
		mediaCount = 0;
		successCount = 0;
		score = 0;
		point = 0;
	}
	/**
	 * Returns the media count
	 * @return  the media count 
	 */
	public int getMediaCount()
	{
		return mediaCount;
	}
	/**
	 * Sets the media count
	 * @param mediaCount the media count
	 */
	public void setMediaCount(int mediaCount)
	{
		this.mediaCount = mediaCount;
	}
	/**
	 * Returns the successful count
	 * @return  the successful count
	 */
	public int getSuccessCount()
	{
		return successCount;
	}
	/**
	 * Sets the successful count
	 * @param successCount the successful count
	 */
	public void setSuccessCount(int successCount)
	{
		this.successCount = successCount;
	}
	/**
	 * Returns the score
	 * @return  the score
	 */
	public int getScore()
	{
		return score;
	}
	/**
	 * Sets the score
	 * @param score the score
	 */
	public void setScore(int score)
	{
		this.score = score;
	}
	/**
	 * Returns the point
	 * @return the point
	 */
	public int getPoint()
	{
		return point;
	}
	/**
	 * Sets the point
	 * @param point the point
	 */
	public void setPoint(int point)
	{
		this.point = point;
	}

	/**
	 * Returns the validity of the result
	 * @return  whether the result is a valid one
	 */
	public boolean isValid()
	{
		// Requires at least one media, exactly one success, and a score and point that are not
		// negative. For example, media 2, successed 1, score 0, point 5 passes, while successed 2
		// fails.
		return (mediaCount >= 1 && successCount == 1 && score >= 0
				&& successCount >= 1 && point >= 0) ;
	}

	/**
	 * Sets the code: the user's points as the server reads them after the result
	 * @param code the code
	 */
	public void setCode(int code)
	{
		this.code = code;
	}
	/**
	 * Returns the code
	 * @return the code
	 */
	public int getCode()
	{
		return code;
	}

}
