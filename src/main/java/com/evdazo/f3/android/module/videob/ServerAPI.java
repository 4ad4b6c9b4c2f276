/*
 * Fetches music data from the music server and turns the JSON replies into Artist and Music lists,
 * writing most of them into the local store through DBTools. The chart and hot-star lists come
 * from plain GETs whose body is parsed only after a 200 status. Song lists, search and play counts
 * go through Response.execute with a small JSON request. The parsing methods are public and are
 * also chained: a search reply is parsed once for its first artist and again for that artist's
 * songs.
 */
package com.evdazo.f3.android.module.videob;

import android.content.Context;
import android.util.Log;

import com.evdazo.f3.android.corea.manager.ClientConfig;
import com.evdazo.f3.android.util.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerAPI
{
	/**
	 * Base address for every endpoint; the trailing slash lets paths such as music/gettoplist be
	 * appended directly.
	 */
	private final String URL = ClientConfig.MusicServer + "/";
	/**
	 * Used only to reach the DBTools instance when parsed data is stored.
	 */
	private Context context;
	
	public ServerAPI(Context context)
	{
		this.context = context;
	}
	
	
	/**
	 * Downloads the top artist chart. Any status other than 200 leaves strResult empty, and
	 * paserArtist then throws a JSONException when it builds an object from the empty text, so
	 * callers get an exception rather than an empty list.
	 */
	public ArrayList<Artist> getArtist() throws ClientProtocolException, IOException, JSONException
	{
		String url = URL + "music/gettoplist";
		HttpGet httpRequest = new HttpGet(url);
		
	    String strResult = "";
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpResponse httpResponse = httpClient.execute(httpRequest);
	   
	    if (httpResponse.getStatusLine().getStatusCode() == 200)
	    {
			strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	    }
        
	    ArrayList<Artist> artistList = paserArtist(strResult);
	    
		return artistList;
	}
	
	/**
	 * Reads the toplist array and saves each artist as soon as it is built. If a later entry lacks
	 * a field and throws, the entries before it are already stored but no list is returned.
	 */
	public ArrayList<Artist> paserArtist(String json) throws JSONException
	{
		
		ArrayList<Artist> artistList = new ArrayList<Artist>();
		JSONObject jsonObj = new JSONObject(json);
		
		JSONArray jsonArray = jsonObj.getJSONArray("toplist");
		
		DBTools dbTools = DBTools.getObj(context);
		
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			
			String starName = object.getString("starname");		
			int starId = object.getInt("starid");				
			String img01 = object.getString("img01");
			String img02 = object.getString("img02");
			String img03 = object.getString("img03");
			
			Artist artist = new Artist(starName, starId, img01, img02, img03);
			artistList.add(artist);
			
			dbTools.insertMusicStarTitle(artist);
		}
		
		return artistList;
	}
	
	/**
	 * Requests the song list for one artist, sending its star id as cid. Returns null when
	 * Response.execute gives no reply, otherwise the parsed songs.
	 */
	public ArrayList<Music> getMusic(Artist artist) throws ClientProtocolException, IOException, JSONException
	{		
		int cid = artist.getStarid();
		JSONObject req = new JSONObject();
		req.put("cid", cid);
		String url = URL + "music/getmusiclistbyid";
		
		Response re = new Response();
		JSONObject httpResponse = re.execute(url, req);
		
		ArrayList<Music> musicList = null;
		if(httpResponse != null)
		{
			musicList = paserMusic(artist, httpResponse.toString());
		}	   
	    
		return musicList;
	}
	
	
	/**
	 * Replaces the stored songs of one artist with the musiclist array of the reply.
	 */
	public ArrayList<Music> paserMusic(Artist artist, String json) throws JSONException
	{
		DBTools dbTools = DBTools.getObj(context);
		// Because the delete runs before parsing, a reply that fails partway leaves only the songs
		// inserted before the failing entry.
		dbTools.deleteMusics(artist.getStarid());
		ArrayList<Music> musicList = new ArrayList<Music>();
		
		int starid = artist.getStarid();
		JSONObject jsonObj = new JSONObject(json);
		
		JSONArray jsonArray = jsonObj.getJSONArray("musiclist");
		
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			
			int mid = object.getInt("mid");
			String mname = object.getString("mname");		//歌曲名 
			String actor = object.getString("actor");		//歌手名
			int count = object.getInt("count");
			String murl = object.getString("murl");			//歌曲播放地址
			String mlrc = object.getString("mlrc");			//歌词地址
			
			// Songs carry no images of their own in the reply, so each one takes the three images
			// of its artist.
			String img01 = artist.getImg01();
			String img02 = artist.getImg02();
			String img03 = artist.getImg03();
			
			Music music = new Music(starid, mid, mname, actor, count, murl, mlrc, img01, img02, img03, 0, -1, 0);
			musicList.add(music);
			dbTools.insertMusic(music, 3);
		}	
		
		return musicList;
	}

	/**
	 * Same download as getArtist, but against the hot-star list, with the same empty-text failure
	 * on a non-200 status.
	 */
	public ArrayList<Artist> getMusicHotStar() throws ClientProtocolException, IOException, JSONException
	{
		String url = URL + "music/gethotstarlist";
		HttpGet httpRequest = new HttpGet(url);
		
	    String strResult = "";
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpResponse httpResponse = httpClient.execute(httpRequest);
	   
	    if (httpResponse.getStatusLine().getStatusCode() == 200)
	    {
			strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
	    }
        
	    ArrayList<Artist> artistList = paserArtistWithHot(strResult);
	    
		return artistList;
	}

	/**
	 * Unlike paserArtist, this only builds the list and stores nothing.
	 */
	public ArrayList<Artist> paserArtistWithHot(String json) throws JSONException
	{
		ArrayList<Artist> artistList = new ArrayList<Artist>();
		JSONObject jsonObj = new JSONObject(json);
		
		JSONArray jsonArray = jsonObj.getJSONArray("hotlist");
		
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			
			String starName = object.getString("starname");
			int starId = object.getInt("starid");
			String img01 = object.getString("img01");
			String img02 = object.getString("img02");
			String img03 = object.getString("img03");
			
			Artist artist = new Artist(starName, starId, img01, img02, img03);

			artistList.add(artist);
		}
		
		return artistList;
	}

	/**
	 * Looks up an artist by name and returns the first match. Returns null when the starlist array
	 * is empty.
	 */
	public Artist getSearchMusicStar(String searchName) throws ClientProtocolException, IOException, JSONException
	{
		Artist artist = null;
		JSONObject req = new JSONObject();
		req.put("sname", searchName);
		String url = URL + "music/getmusiclistbysearch";
		
		Response re = new Response();
		JSONObject httpResponse = re.execute(url, req);
		// A failed request finds no artist.
		if(httpResponse == null)
			return artist;
		Log.i("info",httpResponse.toString());
		JSONArray jsonArray = httpResponse.getJSONArray("starlist");
		
		if(jsonArray != null && jsonArray.length() > 0)
		{
			JSONObject object = jsonArray.getJSONObject(0);
			String starName = object.getString("starname");
			int starId = object.getInt("starid");
			String img01 = object.getString("img01");
			String img02 = object.getString("img02");
			String img03 = object.getString("img03");
			
			artist = new Artist(starName, starId, img01, img02, img03);
			
			// The same reply is read again for its musiclist, so a successful search also replaces
			// the stored songs of the found artist. The returned song list is discarded.
			paserMusic(artist, httpResponse.toString());
		}

		return artist;
	}
	
	/**
	 * Sends the star id to the click endpoint, writes the count from the reply to the store and
	 * returns it. A result of -1 means no reply was received.
	 */
	public int getMusicCount(int starId) throws ClientProtocolException, IOException, JSONException
	{
		JSONObject req = new JSONObject();
		req.put("cid", starId);
		String url = URL + "music/addclickbyid";
		
		Response re = new Response();
		JSONObject httpResponse = re.execute(url, req);
		int count = -1;
		if(httpResponse != null)
		{
			count = httpResponse.getInt("count");
			DBTools dbTools = DBTools.getObj(context);
			dbTools.updateMusicCount(starId, count);
		}
	    
		return count;
	}
	
	public final static String MULTIPART_FORM_DATA = "Multipart/form-data";
}
