/*
 * Runs a quiz screen that draws each question in a WebView from a bundled HTML page and passes
 * data to and from that page's scripts. setEnvironment loads the page, exposes a WebViewHandler to
 * it under the name "handler", and starts a loading indicator with a timeout timer. nextQuestion
 * then reads the current QuestionSet from the QuizHandler, puts data for its format (MCQ, TOF,
 * FIB, DAD, MTF or SS) on the WebViewHandler, and calls a page function that draws it.
 * checkQuestion, retryQuestion and showAnswer call the matching page function for the format, and
 * the reply methods show Right or Wrong in a status view. parentView must be assigned before any
 * method that looks up views.
 */
package com.altelin.ignitor.quiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.assessment.api.MTFOptionData;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AssessmentQuizQuestionInit {

	/**
	 * Set to true by the timeout task when the page has not reported MathJax as loaded by the time
	 * the timer fires.
	 */
	protected boolean containerLoadTimeOut;
	/**
	 * Read by the timer task; while it stays false, the first timer run shows the timeout toast.
	 */
	protected boolean mathJaxLoaded;
	private ProgressDialog mLoadingProgressDialog;
	private Timer loadingTimer;
	/**
	 * Public and never set here, so the caller must assign it before setEnvironment, nextQuestion
	 * or any other method that calls findViewById on it, or those calls throw
	 * NullPointerException.
	 */
	public View parentView;
	
	private QuestionPaperParser2 parser;
	private QuizHandler handler;
	private WebView webView;
	private Context mContext;
	
	/**
	 * The object the page's scripts reach as "handler"; this class fills its fields with question
	 * data before each JavaScript call that draws or checks a question.
	 */
	private WebViewHandler tempHandler;
	
	/**
	 * Carries the MCQ/TOF result from gotReplyFromHtml into the Runnable it posts, which reads it
	 * later on the UI thread.
	 */
	private boolean currentQuestionRight;
	
	public AssessmentQuizQuestionInit(Context c,WebView web,QuizHandler h,QuestionPaperParser2 parserR) {
		mContext=c;
		webView=web;
		handler=h;
		parser=parserR;
		tempHandler = new WebViewHandler();
		// The WebView passed in must be an AltelinWebView, or this cast throws ClassCastException
		// when the object is built.
		tempHandler.webView=(AltelinWebView)webView;
		// The back-reference lets the WebViewHandler call into this instance, and the shared
		// context and QuizHandler give both objects the same view of the current question.
		tempHandler.parentCont=this;
		tempHandler.mContext=mContext;
		tempHandler.handler=handler;
	}
	/**
	 * Call once, with parentView already set, before the first nextQuestion, because the
	 * question-drawing functions live in the page loaded here.
	 */
	public void setEnvironment(){
		String html_string="";
		byte[] buffer;
		try {
			// If the asset cannot be opened or read, the exception is only printed and html_string
			// stays empty, so the WebView loads an empty page.
			InputStream is=mContext.getAssets().open("quiz_html_page/mcq_tof.html");
			int sizeTemp=is.available();
		    buffer=new byte[sizeTemp];
		    is.read(buffer);
		    is.close();
		    html_string=new String(buffer);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Relative links in the page (images, scripts) resolve against this base URL, which is the
		// quiz content folder from the QuizHandler.
		String address="file:///"+handler.getRelativePath();
		
	    // The interface has to be added before the load, because a WebView makes added objects
	    // visible to a page only from the next page load on.
	    webView.addJavascriptInterface(tempHandler, "handler");
	    webView.loadDataWithBaseURL(address, html_string, "text/html", "utf-8", "");
	    
	    parentView.findViewById(R.id.homescreen_loading_quiz_container_cust1).setVisibility(View.VISIBLE);
        ((TextView)parentView.findViewById(R.id.homescreen_quiz_text_view_cust1)).setTextColor(Color.parseColor("#003865"));
        Animation rotateAboutCornerAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_load_quiz);
        View progressbar =parentView.findViewById(R.id.homescreen_quiz_progressBar1_cust1);
        progressbar.startAnimation(rotateAboutCornerAnimation);
	    
	    // The progress dialog is shown next to the animated in-layout spinner; hideLoadingSymbol
	    // stops the timer and hides the spinner, and dismissLoadingProgressDialog closes the
	    // dialog.
	    showLoadingProgress();
	    
	    // reports a timeout if the page has not signalled that MathJax is loaded
	    loadingTimer = new Timer();
	    // Timer.schedule takes milliseconds, so the first check runs 30 seconds after setup and
	    // later checks every 15 seconds. The task cancels itself on its first run in either
	    // branch, so the toast appears at most once.
	    loadingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					if(!mathJaxLoaded){
						if(mContext!=null){
							containerLoadTimeOut = true;
							if(mContext!=null){
								Log.e("TCO", "------------------------------called back");
								((Activity)mContext).runOnUiThread(new Runnable(){
									@Override
									@SuppressLint("ShowToast")
									public void run(){
										Toast.makeText(mContext, "Container not loaded", Toast.LENGTH_LONG).show();
									}
								});
								this.cancel();
							}
						}
					}else{
						this.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	    }, 30000,15000);
	}
	/**
	 * With a null context no dialog is created, and dismissLoadingProgressDialog then finds
	 * nothing to close.
	 */
	private void showLoadingProgress(){
		if(mContext != null){
			mLoadingProgressDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
			mLoadingProgressDialog.setTitle(R.string.loading);
			mLoadingProgressDialog.setMessage(mContext.getString(R.string.loading_question));
			mLoadingProgressDialog.show();
		}
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden, so calling it more than
	 * once has no further effect.
	 */
	protected void dismissLoadingProgressDialog(){
		if(mLoadingProgressDialog!=null && mLoadingProgressDialog.isShowing()){
			mLoadingProgressDialog.dismiss();
		}
	}
	
	/**
	 * Builds the FIB question HTML with a flag button and a hints button, collects the blank
	 * answers and their ignore-case flags, and hands all of it to the WebViewHandler; nextQuestion
	 * calls this before it runs the page's FIB drawing function.
	 */
	public void handleForFIBContainer(String question){
		
		QuestionSet questionSetData = handler.getQuestionObject();
	    SequenceSteps_FIB_Data fibOptions = questionSetData.getQuestionData().getSequenceStepsObj();
	    HashMap<Integer,String>fibOptionHash=fibOptions.getStepsFromHashMap();
	    int len=fibOptionHash.size();
	    JSONArray arr = new JSONArray();
	    JSONArray arrIgnoreCase=new JSONArray();
	    // Answers are read by map keys 0 to size-1, so index i in arr and arrIgnoreCase both
	    // describe blank i; a map with keys {0:"x",1:"y"} gives ["x","y"].
	    for(int i=0;i<len;i++){
	    	arr.put(fibOptionHash.get(i));
	    	arrIgnoreCase.put(fibOptions.getIfIgnoreCase(i));
	    }
	    String questionLabel = "";
	    if(handler.currentQuestionIndex+1<10){
	    	questionLabel = "0"+(handler.currentQuestionIndex+1);
	    }else{
	    	questionLabel = (handler.currentQuestionIndex+1)+"";
	    }
	    questionLabel = "Question "+questionLabel;
	    
	    String actualQuestion = question;
	    String onflag="initial";
	    String hintsView="none";
	    String guidelinesView="none";
	    int value=0;
	    String flagValue = "FLAG IT";
	    
	    // A flagged question gets value 1 and the label UNFLAG, and onFlag in the page receives
	    // the button element carrying that value.
	    if(handler.getQuestionData().get(handler.currentQuestionIndex).isFlagged()){
	    	value = 1;
	    	flagValue = "UNFLAG";
	    }
	    // The declared type of handler is QuizHandler, so for any non-null handler this test holds
	    // and the flag button is drawn with display none.
	    if(handler instanceof QuizHandler||handler.getMode()==2){
	    	onflag="none";
	    }
	    
	    // A null hint list counts as zero hints, and with zero hints the Hints button keeps
	    // display none; the Guidelines button keeps display none in every case.
	    int count = (handler.getQuestionDetailsData().getHintList()==null) ? 0 : handler.getQuestionDetailsData().getHintList().size();
	   
	    if(count>0){
	    	hintsView="initial";
	    }
	    
	    question = "<div style='float:right;'><button value='"+value+"' onClick='onFlag(this)' style='float:right;margin-left:10px;padding:5px 8px 5px 8px;display:"+onflag+";border-radius:5px;background-color:"+"#00a9e0"+";border:1px solid "+"#00a9e0"+";'><span style='vertical-align:middle;'><img src='file:///android_asset/Mcq_Tof/flag.png' style='vertical-align:middle;margin-right:8px;'/><span style='color:#ffffff;'>"+flagValue+"</span></span></button>" +
	    		"<br><div style='margin-top:10px;'><button style='float:right;display:"+guidelinesView+";padding:5px 8px 5px 8px;'>Guidelines</button><button onClick='onHints()' style='float:right;margin-left:10px;padding:5px 8px 5px 8px;display:"+hintsView+";border-radius:5px;'>Hints ("+count+")</button></div>" +
	    		"</div>";
	    // The header with the buttons goes first inside the bordered question div, followed by the
	    // question text passed in.
	    question = "<div id='question' style='border-left:#006298 4px solid;'>"+question+actualQuestion+"</div>";
	    
	    // answer stays null when nothing was saved, and setAnswerToJSforFIB receives that null.
	    JSONArray arrayAnswer=questionSetData.getAttemptedAnswerJSON();
	    String answer=null;
	    if(arrayAnswer!=null)
	    	answer=arrayAnswer.toString();
	    
	    Log.d("FIB FIB FIB FIB answer", answer+"");
	    
	    
	    // initialize must run before setAnswerToJSforFIB, which gets the saved answer and the
	    // ignore-case flags for the same question index.
	    tempHandler.initialize(question, arr.toString(), handler.currentQuestionIndex);
	    
	    if(answer!=null){
	    	Log.d("answer", answer+"");
	    }
	    tempHandler.setAnswerToJSforFIB(answer,arrIgnoreCase);
	}
	
	/**
	 * Returns 0 to sizeOfArray-1 in random order using a Fisher–Yates swap from the end; with size
	 * 3 one possible result is [2,0,1]. A size of zero gives an empty list.
	 */
	public ArrayList<Integer> shuffleNums(int sizeOfArray){
		ArrayList<Integer>returnedArr = new ArrayList<Integer>();
		for(int i=0;i<sizeOfArray;i++){
			returnedArr.add(i);
		}
		
		Random rnd = new Random();
		for (int i = sizeOfArray - 1; i >= 0; i--)
		{
		    int j = rnd.nextInt(i + 1);
		    Integer temp = returnedArr.get(j);
		    returnedArr.set(j, returnedArr.get(i));
		    returnedArr.set(i, temp);
		}
		
		
		return returnedArr;
	}
	/**
	 * Builds a new list where position i holds arrayToReplace at index nums[i]; nums [2,0,1] with
	 * [a,b,c] gives [c,a,b]. nums must contain only valid indexes of arrayToReplace.
	 */
	private ArrayList<String> getShuffledArrayList(ArrayList<Integer>nums,ArrayList<String>arrayToReplace){
		int siz=nums.size()-1;
		ArrayList<String>arrayDone = new ArrayList<String>();
		for(int i=0;i<=siz;i++){
			int tempInt = nums.get(i);
			arrayDone.add(arrayToReplace.get(tempInt));
		}
		return arrayDone;
	}
	
	/**
	 * Shuffles the array in place with Fisher–Yates and returns the same array; arrays of length 0
	 * or 1 come back unchanged.
	 */
	private String[] shuffleSSArray(String[] stepsData){
		Random rnd = new Random();
		int len = stepsData.length;
		for (int i = len - 1; i > 0; i--)
		{
		    int j = rnd.nextInt(i + 1);
		    String temp = stepsData[j];
		    stepsData[j] = stepsData[i];
		    stepsData[i] = temp;
		}
		
		return stepsData;
	}
	
	/**
	 * Prepares sequence-step data on the WebViewHandler: the correct order, and the arrangement to
	 * show first.
	 */
	public void handleForSS(String question){
		
		QuestionData questionData = handler.getQuestionObject().getQuestionData();
	    
	    SequenceSteps_FIB_Data sequenceSteps = questionData.getSequenceStepsObj();
	    HashMap<Integer,String> stepsHash=sequenceSteps.getStepsFromHashMap();
	    int len=stepsHash.size();
	    String[] stepsData = new String[len];
	    stepsHash.values().toArray(stepsData);
	    JSONArray jsonSteps=new JSONArray();
	    // The correct order is read by keys 1 to len, so steps {1:A,2:B,3:C} give arrayCorrect
	    // ["A","B","C"].
	    for(int i=1;i<=len;i++){
	    	jsonSteps.put(stepsHash.get(i));
	    }
	    stepsData = shuffleSSArray(stepsData);
	    
	    JSONArray jsonStepsJumbled=new JSONArray();
	    
	   String attemptedAnswerStringJSON=new String();
	  
	    String tempAnswer = handler.getQuestionObject().getAttemptedAnswer();
	    // A null saved answer or the marker "0" that nextQuestion writes means no attempt, so a
	    // freshly shuffled order is shown; otherwise the saved answer string is passed to the page
	    // as it is.
	    if(tempAnswer==null||tempAnswer.equalsIgnoreCase("0")){
	    	for(int i=0;i<len;i++){
		    	jsonStepsJumbled.put(stepsData[i]);
		    }
	    	attemptedAnswerStringJSON=jsonStepsJumbled.toString();
	    }
	    else
	    {
	    	attemptedAnswerStringJSON=tempAnswer;
	    }
	    
	    tempHandler.arrayQuestion=attemptedAnswerStringJSON;
	    // Cleared so no jumbled list left over from an earlier DAD or MTF question reaches the SS
	    // page function.
	    tempHandler.arrayJumbledAnswers="";
	    tempHandler.arrayCorrect=jsonSteps.toString();
	    
	    tempHandler.finalQuestion=question;
	}
	
	
	/**
	 * Serves both DAD and MTF questions: it flattens the left and right items of every pair,
	 * shuffles the right side and stores the lists and the answer order on the WebViewHandler.
	 */
	public void handleForDADcumMTFs(String question){
		
		ArrayList<MTFOptionData> optionPairs=handler.getQuestionObject().getQuestionData().getMTFOptionsPairs();
	    int len=optionPairs.size();
	    JSONArray jsonLhs=new JSONArray();
	    JSONArray jsonRhs=new JSONArray();
	    String jsonStringArrayAnswer = new String(); 
	    JSONArray jsonArrayJumbled=new JSONArray();
	    ArrayList<String>dataLHS=new ArrayList<String>();
	    ArrayList<String>dataRHS=new ArrayList<String>();
	    String correctAnswer="";
	    ArrayList<String>tempArrList=new ArrayList<String>();
	    
	    // Items are added pair by pair in list order, so pairs ([a],[1]) and ([b],[2]) give LHS
	    // [a,b] and RHS [1,2], which stays the correct RHS order in arrayCorrect.
	    for(int j=0;j<len;j++){
	    	tempArrList=optionPairs.get(j).getOptionLHS();
	    	int size=tempArrList.size();
	    		for(int i=0;i<size;i++)
	    			dataLHS.add(tempArrList.get(i));
	    		
	    		tempArrList=optionPairs.get(j).getOptionRHS();
	    		size=tempArrList.size();
	    		for(int i=0;i<size;i++)
	    			dataRHS.add(tempArrList.get(i));
	    }
	    
	    len=dataLHS.size();
	    for(int i=0;i<len;i++){
	    	jsonLhs.put(dataLHS.get(i));
	    }
	    len=dataRHS.size();
	    for(int i=0;i<len;i++){
	    	jsonRhs.put(dataRHS.get(i));
	    }
	    
	    
	    // A permutation of RHS indexes; it drives both the shuffled RHS shown when there is no
	    // saved answer and the answer order worked out below.
	    ArrayList<Integer> nums=shuffleNums(dataRHS.size());
	    int size=nums.size();
	    JSONArray jsonNums=new JSONArray();
	    for(int i=0;i<size;i++){
	    	String temp=""+nums.get(i);
	    	jsonNums.put(temp+"");
	    }
	    
	    JSONArray jsonCorrectAnswerOrder=new JSONArray();
	    // Without a saved answer the RHS items are shown shuffled; with one, the saved JSON answer
	    // is sent to the page as the jumbled list.
	    if(handler.getQuestionObject().getAttemptedAnswerJSON()==null){
	    	dataRHS=getShuffledArrayList(nums,dataRHS);
		    
		    len=dataRHS.size();
		    for(int i=0;i<len;i++)
		    	jsonArrayJumbled.put(dataRHS.get(i));
		    
		    jsonStringArrayAnswer=jsonArrayJumbled.toString();
	    }else{
	    	jsonStringArrayAnswer=handler.getQuestionObject().getAttemptedAnswerJSON().toString();
	    	correctAnswer=handler.getQuestionObject().getWhichAreAttemptedJSON().toString();
	    }
	    
		// position of each original right-hand item in the shuffled order
		for (int i = 0; i < nums.size(); i++)
		{
			// Entry i is where original RHS item i sits after the shuffle; nums [2,0,1] gives
			// ["1","2","0"], because item 0 moved to slot 1.
			jsonCorrectAnswerOrder.put(""+nums.indexOf(i));
		}
	    
		// Adds a heading with the one-based number and no space, so index 2 gives "Question3:".
		question = "<html><head></head>"+
	    "<body><span lang=\"EN-GB\" " + 
	    "style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" >" +
	    "Question"+(handler.currentQuestionIndex+1)+":"+"</span>" + question
	    + "<br></table></body></html>";
		
	tempHandler.finalQuestion=question;
	tempHandler.numberOrder = new String();
	tempHandler.numberOrder=jsonCorrectAnswerOrder.toString();
	
	tempHandler.arrayQuestion = new String();;
	tempHandler.arrayJumbledAnswers = new String();;
	tempHandler.arrayCorrect = new String();;
    Log.e("rhs",jsonRhs.toString());
    Log.e("rhs","------------------------------------------------");
    Log.e("rhs",jsonStringArrayAnswer);
    Log.e("rhs","------------------------------------------------");
    Log.e("rhs",jsonCorrectAnswerOrder.toString());
	tempHandler.arrayQuestion=jsonLhs.toString();
	tempHandler.arrayJumbledAnswers=jsonStringArrayAnswer;
	tempHandler.arrayCorrect=jsonRhs.toString();
	}
	
	
	/**
	 * Returns one 0/1 entry per option, set to 1 where the option's id appears in the
	 * comma-separated answer; ids a,b,c,d with "b,d" give [0,1,0,1]. Tokens matching no id change
	 * nothing, and a repeated token sets the same entry to 1 again.
	 */
	private JSONArray drawRightAnswersOption(String drwableAnswerString, ArrayList<OptionData> optionList){
		JSONArray tempAttempted=new JSONArray();
		
		int tempAttemptedSize = optionList.size();
		StringTokenizer st=new StringTokenizer(drwableAnswerString,",");
		for(int i = 0;i < tempAttemptedSize;i++){
			tempAttempted.put(0);
		}
		while(st.hasMoreElements()){
			String temp = st.nextElement()+"";
			int size=optionList.size();
			for(int j=0;j<size;j++){
				String nextOpId=optionList.get(j).getOptionId();
				if((temp).equals(nextOpId)){
					
					try {
						tempAttempted.put(j, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return tempAttempted;
		
	}
	/**
	 * Cancelling the Timer stops the timeout task even if it has not run yet, so no timeout toast
	 * follows once loading is reported finished.
	 */
	public void hideLoadingSymbol(){
		if(loadingTimer!=null)
			loadingTimer.cancel();
		parentView.findViewById(R.id.homescreen_loading_quiz_container_cust1).setVisibility(View.GONE);
	}
	/**
	 * Draws the current question of the QuizHandler and returns its format string; a format
	 * outside the five handled ones triggers no page call but is still returned.
	 */
	public String nextQuestion(){
		Log.e("asdasd", "current numberrrrrrrrrrrrrrrrrr" + handler.currentQuestionIndex);
		
		QuestionSet questionSet=handler.getQuestionObject();
		String questionFormat=questionSet.getQuestionFormatType();
		// Clears any earlier attempt to the marker "0", which gotReplyFromHtml reads as not
		// attempted and the SS path reads as no saved order.
		questionSet.setAttemptedAnswer("0",false);
		tempHandler.questionNumber=handler.currentQuestionIndex;
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.INVISIBLE);
		 // For MCQ/TOF, a TOF question or an MCQ without multiple_choice allows only one selected
		 // option, and the selection array starts as all zeros, one per option.
		 if(questionFormat.equalsIgnoreCase("MCQ")||questionFormat.equalsIgnoreCase("TOF") ){
			 
			 if(questionSet!=null&&questionSet.getQuestionFormatType()!=null&&questionSet.getQuestionFormatType().equalsIgnoreCase("TOF")){
				 tempHandler.isSingleOptionSelect=true;
			 }else{
				 tempHandler.isSingleOptionSelect=!questionSet.multiple_choice;
			 }
			 tempHandler.isReviewModeMCQTOF=false;
			 String finalQuestion=null;
			 ArrayList<String>optionsTextList=handler.getOptionsTextList();
			 ArrayList<OptionData> optionList=questionSet.getQuestionData().getOptionList();
			 int tempAttemptedSize = optionList.size();
			 JSONArray tempAttempted=new JSONArray();
				for(int i = 0;i < tempAttemptedSize;i++){
					tempAttempted.put(0);
				}
				QuestionData questionData=questionSet.getQuestionData();
				String question = questionData.getQuestionValue();
				
				ArrayList<OptionData> opd=questionData.getOptionList();
				tempHandler.attemptedDataMCQTOF = tempAttempted;
				
				String rightAnswerOptions=questionSet.getAnswer();
				tempHandler.correctAnswer = drawRightAnswersOption(rightAnswerOptions,questionSet.getQuestionData().getOptionList());
				
				finalQuestion = handler.handleForMCQcumTOFs(opd, optionsTextList,question,
						questionSet.renderedMathML,questionSet.mathml_body,questionSet.mathml_style,questionSet.displayOptions,questionSet.isMathMl());
				String tempString = "file:///"+handler.getRelativePath();
				
				// The page function runs only when handleForMCQcumTOFs produced HTML; the MathML
				// variant is picked by the question's isMathMl flag.
				if(finalQuestion!=null){
					if(questionSet.isMathMl()){
						webView.loadUrl("javascript:setMathHtmlBody()");
					}else{
						webView.loadUrl("javascript:setHtmlBody()");
					}
				}
		   }
		   else if(questionFormat.equalsIgnoreCase("FIB")){
			   
			   Log.d("FIB FIB FIB","FIB FIB FIB");
			   // The WebViewHandler fields must be filled before the page function below reads
			   // them, so the data preparation comes first.
			   handleForFIBContainer(questionSet.getQuestionData().getQuestionValue());
			   tempHandler.input_type=questionSet.getInputType();
				
				String tempString = "file:///"+handler.getRelativePath();
				if(questionSet.isMathMl())
					webView.loadUrl("javascript:setFIBMathHtmlBody()");
				else{
					webView.loadUrl("javascript:setFIBHtmlBody()");
				}
		   }else if(questionFormat.equalsIgnoreCase("DAD")){
			   Log.d("FIB FIB FIB","FIB FIB FIB");
			   handleForDADcumMTFs(questionSet.getQuestionData().getQuestionValue());
			   tempHandler.input_type=questionSet.getInputType();
				
				String tempString = "file:///"+handler.getRelativePath();
				if(questionSet.isMathMl())
					webView.loadUrl("javascript:setMAthDADHtmlBody()");
				else{
					webView.loadUrl("javascript:setDADHtmlBody()");
				}
		   }else if(questionFormat.equalsIgnoreCase("MTF")){
			   Log.d("FIB FIB FIB","MTF MTF MTF");
			   handleForDADcumMTFs(questionSet.getQuestionData().getQuestionValue());
			   tempHandler.input_type=questionSet.getInputType();
				
				String tempString = "file:///"+handler.getRelativePath();
				if(questionSet.isMathMl())
					webView.loadUrl("javascript:setMAthMTFHtmlBody()");
				else{
					webView.loadUrl("javascript:setMTFHtmlBody()");
				}
		   }else if(questionFormat.equalsIgnoreCase("SS")){
			   Log.d("FIB FIB FIB","SS SS SS");
			   // The SS branch calls the same page function whether or not the question uses
			   // MathML.
			   handleForSS(questionSet.getQuestionData().getQuestionValue());
			   tempHandler.input_type=questionSet.getInputType();
				
				String tempString = "file:///"+handler.getRelativePath();
				if(questionSet.isMathMl())
					webView.loadUrl("javascript:setSSHtmlBody()");
				else{
					webView.loadUrl("javascript:setSSHtmlBody()");
				}
		   }
		   return questionFormat;
	}
	
	/**
	 * Hides the status text and asks the page to reset the current question's input for its
	 * format; an unmatched format does nothing.
	 */
	public void retryQuestion() {
		
		((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.INVISIBLE);
		
		if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MCQ") || handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("TOF")){
			webView.loadUrl("javascript:resetMCQTOF()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("FIB")){
			webView.loadUrl("javascript:resetFIB()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("DAD")){
			webView.loadUrl("javascript:resetDad()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MTF")){
			webView.loadUrl("javascript:resetMTF()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("SS")){
			webView.loadUrl("javascript:resetSS()");
		}
	}

	/**
	 * MCQ/TOF answers are collected through the WebViewHandler on the Java side; the other formats
	 * ask the page to evaluate the answer itself.
	 */
	public void checkQuestion() {
		
		if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MCQ") || handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("TOF")){
			handler.getQuestionObject();
			if(tempHandler!=null){
				tempHandler.getAttemptedAnswersMCQTOF();
			}
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("FIB")){
			String methodToEval = "";
			methodToEval = "javascript:evaluateMeFib()";
			webView.loadUrl(methodToEval);
			
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("DAD")){
			String methodToEval = "";
			methodToEval = "javascript:evaluateMeDAD()";
			webView.loadUrl(methodToEval);
			
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MTF")){
			String methodToEval = "";
			methodToEval = "javascript:evaluateMeMTF()";
			webView.loadUrl(methodToEval);
			
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("SS")){
			String methodToEval = "";
			methodToEval = "javascript:evaluateMeSS()";
			webView.loadUrl(methodToEval);
			
		}
	}
	
	/**
	 * Shows Right or Wrong in the status view for the DAD result; like the other getReplyFrom
	 * methods it touches views, so it must run on the UI thread.
	 */
	public void getReplyFromDAD(boolean correct){

		if(correct){
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Right");
		}else{
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Wrong");
		}
	}
	public void getReplyFromSS(boolean correct){

		if(correct){
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Right");
		}else{
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Wrong");
		}
	}
	public void getReplyFromMTF(boolean correct){

		if(correct){
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Right");
		}else{
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Wrong");
		}
	}
	
	public void getReplyFromFIB(boolean correct){

		if(correct){
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Right");
		}else{
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
			((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Wrong");
		}
	}
	
	/**
	 * For MCQ/TOF only, compares the saved attempt with the stored answer string, ignoring case,
	 * and shows the result; an attempt still at "0" shows nothing. The UI work is posted to the UI
	 * thread, so this may be called from another thread.
	 */
	public void gotReplyFromHtml(){
		if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MCQ") || handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("TOF")){
			  QuestionSet tempSet=handler.getQuestionObject();
			  
			  String rightAnswerOptions=tempSet.getAnswer();
			  String constructedAnswer = "";
			  
			  if(tempHandler!=null){
				   constructedAnswer = tempSet.getAttemptedAnswer();
			  }
			  Log.e("ata", constructedAnswer+"::::::::::::::::::::::::::::"+rightAnswerOptions);
			  if(!constructedAnswer.equalsIgnoreCase("0")){
				  
				  Log.d("constructedAnsString", constructedAnswer);
				  // The match is on the whole string, so option ids must be in the same order and
				  // separators as the stored answer; "a,c" does not equal "c,a".
				  currentQuestionRight= constructedAnswer.equalsIgnoreCase(rightAnswerOptions);
				  ((Activity)mContext).runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(currentQuestionRight){
							((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
							((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Right");
							webView.loadUrl("javascript:setQuizMCQAttemptedStatusQuestion()");
						}else{
							((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.VISIBLE);
							((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setText("Wrong");
							webView.loadUrl("javascript:setQuizMCQAttemptedStatusQuestion()");
						}
					}
				  });
			  }
			
		}
	
	}
	/**
	 * Counts every question set the parser holds, not only the questions already shown.
	 */
	public int getTotalNumberOfQuestions(){
		return parser.getQuestionSets().size();
	}

	/**
	 * Hides the Right/Wrong text and calls the page function for the format that reveals the
	 * correct answer.
	 */
	public void showAnswer() {
		
		((TextView)parentView.findViewById(R.id.quiz_current_question_status)).setVisibility(View.INVISIBLE);
		
		if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MCQ") || handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("TOF")){
			webView.loadUrl("javascript:setQuizMCQCorrectAnswerQuestion()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("FIB")){
			webView.loadUrl("javascript:giveUp()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("DAD")){
			webView.loadUrl("javascript:giveDadUp()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("MTF")){
			webView.loadUrl("javascript:giveUpMTF()");
		}else if(handler!=null && handler.getQuestionObject().getQuestionFormatType().equalsIgnoreCase("SS")){
			webView.loadUrl("javascript:giveUpSS()");
		}
	}
	
}
