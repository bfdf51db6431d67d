/*
 * Draws an order's progress log as a vertical timeline: a filled dot for each step, a rounded grey
 * box with a pointer triangle holding the step name, its HH:mm time and wrapped detail rows, and
 * lines joining the dots. setData turns a ShopTrade into LogItem steps through getLogList, which
 * picks the steps from the pay type and trade status and sets isTradeFinished. setData then wraps
 * each detail with GetTextIfon and sums the total height. showView must follow it to request a
 * redraw and push that height into the layout params, after which onDraw calls drawView. The pen
 * position x and y and textCountByRow are static, so every instance shares them; init derives
 * textWidth and textCountByRow from the screen width.
 */
package com.obreto.netops.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obreto.netops.app.common.ConstantHelper;
import com.obreto.netops.app.common.ConstantHelper.TradeStatus;
import com.obreto.netops.app.model.ShopTrade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 订单详情界面:绘制用户的订单日志流程图。该类中用到的坐标点均指的是绘制背景时的画笔坐标，
 * 非系统所定义的坐标
 */
public class OrderStateView extends View {

    /**
     * Left margin of the node column; init adds radius to it, so node centres sit at 51 + 18 = 69.
     */
    private static float defX = 51;
    private static float defY = 130F;// 默认画笔的起点坐标(原点之结点中心点)
	private static float viewMarginBottom = 100F; //底部空白高度
	private static float radius = 18F; //结点的半径
	private static int textCountByRow = 10; //每行文字数

	private static float textSize = 30F; //标准文字尺寸(名称、时间)，文本框
	private static float lineWidth = 1F; //文本框的边线宽度
    /**
     * Distance from a node centre up to the top of its box, 30 * 1.5 = 45; setData and drawView
     * both measure boxes from y - top.
     */
    private static float top = textSize * 1.5F;
	private static float triangleWidth = textSize * 0.6F; //文本框三角形的宽度
	private static float triangleHeight = textSize * 1.0F; //文本框三角形的高度
	private static float intervalY = 165F; //上下两个结点之间的距离
	/**
	 * Gap from a node centre to the box's left edge, 18 + 30 = 48; the triangle's tip lies 18
	 * further left, at x + 30.
	 */
	private static float intervalX = triangleWidth + 30; //文本框结点的X轴距离，即三角形部分

	private static float nameTextSize = 32F; //标准文字尺寸(名称)，文本框内
	private static float detailTextSize = 26F; //标准文字尺寸(具体内容)，文本框内
	
	///////////////////边框预设值//////////////////////
	
	private Paint mPaint;
    private float topSpacing ; //文本框四周的空隙
    private float bottomSpacing ; //文本框四周的空隙
    private float rowSpacing; //文本框文字行距
    private float textMarginLeft ; //文本框内左边距
    private float textMarginRight; //文本框内右边距
    private float textWidth;//文本框文字宽度
    private float textHeight;//文本框文字高度
    private float timeWidth ; //文本框时间所占宽度
	
    /**
     * Static, so every instance shares one pen position; init resets x and drawView resets y to
     * defY before each drawing pass.
     */
    private static float x = defX; //画笔起点、画笔坐标X
    private static float y = defY; //画笔起点、画笔坐标Y
    /**
     * True after init; getLogList sets it false for any status other than TRADE_CLOSE or
     * TRADE_FINISHED, and only then does drawView extend a line below the last node.
     */
    private boolean isTradeFinished ; //界面不显示轨迹线判断
    private ArrayList<LogItem> dataList ;//日志数据集合
    private int screenWidth = 0; //存放屏幕的宽度
    /**
     * Replaced by setData with the full content height and raised by showView to the caller's
     * minimum; drawView also uses it as the end point of the grey tail line.
     */
    private float viewHeight = y; //图的总高度
    
	/**
	 * 状态条的内部class
	 */
	public static class LogItem {
	    private String name;
	    private String time;
	    private String detail;
	    /**
	     * Detail text split into display rows; setData fills it from detail, and drawView reads
	     * its size, so an item must pass through setData before it is drawn.
	     */
	    private ArrayList<String> info;//具体内容数据集合
	    
	    /**
         * @return 状态
         */
        public String getName() {
            return name;
        }
        
        /**
         * @param name 状态
         */
        public void setName(String name) {
            this.name = name;
        }
        
        /**
         * @return 时间
         */
        public String getTime() {
            return time;
        }
        
        /**
         * @param time 时间
         */
        public void setTime(String time) {
            this.time = time;
        }
        
        /**
         * @return 详情
         */
        public String getDetail() {
            return detail;
        }
        
        /**
         * @param detail 详情
         */
        public void setDetail(String detail) {
            this.detail = detail;
        }
        
        /**
         * @return 信息集合
         */
        public ArrayList<String> getInfo() {
            return info;
        }
        
        /**
         * @param info 信息集合
         */
        public void setInfo(ArrayList<String> info) {
            this.info = info;
        }

        /**
         * Leaves every field null.
         */
        public LogItem() {};
	    
	    /**
	     * Leaves info null until setData assigns it.
	     */
	    public LogItem(String name,String time,String detail){
	        this.name = name;
	        this.time = time;
	        this.detail = detail;
	    }
	}
    
    /**
     * Both constructors run init, which needs the Context's window service to size the text box.
     */
    protected OrderStateView(Context context) {
        super(context);
        init();
    }
    
    public OrderStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Nothing is drawn until setData has produced at least one item; an empty list leaves the view
     * blank.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //显示订单详情
        if(dataList !=null && dataList.size() > 0){
            drawView(canvas);
            return;
        }
    }
    
    /**
     * Keeps the default measurement; the content height is applied through layout params in
     * showView instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Derives box geometry from the screen width. On a 1080-pixel screen: while x still equals 51,
     * textWidth = 1080 - (102 + 18 + 48) = 912; x then becomes 69; the usable width 912 - 60 = 852
     * holds 32 whole detail characters at 26 each, with the remainder 20 dropped.
     */
    private void init(){
        isTradeFinished = true;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画笔起点
        x = defX;


		//画笔预设值
		topSpacing = textSize;
		bottomSpacing = textSize;
		rowSpacing = textSize / 2F;
		textMarginLeft = textSize * 1F;
		textMarginRight = textSize * 1F;
		textWidth = (textWidth < textCountByRow * textSize + textMarginLeft + textMarginRight) ? (textCountByRow * textSize + textMarginLeft + textMarginRight) : textWidth;
		// 131 = 30 + 30 + 15 + 26 + 30: top gap, name row, row spacing, one detail row and bottom
		// gap; rows beyond the first are added per item later.
		textHeight = topSpacing + textSize + rowSpacing + detailTextSize + bottomSpacing;
		// 90 pixels are reserved for the HH:mm text at textSize 30.
		timeWidth = 3 * textSize;

        //文本框宽度
        screenWidth = getScreenWidth();
        // Order matters: this reads x while it still equals defX, before the next step adds radius
        // to it.
        textWidth = screenWidth-(x*2+radius+intervalX);
        //画笔起点变化宽度
        x = defX+radius;
        //每行文字数，保证每行字数一致
        textCountByRow = (int) ((textWidth-textMarginLeft-textMarginRight-(textWidth-textMarginLeft-textMarginRight)%detailTextSize)/detailTextSize);
    }
    
    /**
     * 设置数据
     * @param shopTrade 数据实体
     */
    public void setData(ShopTrade shopTrade){
        //取出订单状态
        ArrayList<LogItem> items = getLogList(shopTrade);
        // Guarantees dataList is non-null after this call, so onDraw and drawView can iterate it.
        dataList = (items == null || items.size() == 0) ? new ArrayList<LogItem>() : items;
        //计算需要的高度
        viewHeight = defY-top;
        // Starts from the first box's top, defY - top = 85, then adds 131 per item plus 41
        // (detailTextSize + rowSpacing) for each detail row past the first.
        textHeight = topSpacing + textSize + rowSpacing + detailTextSize + bottomSpacing;
        for (int i = 0; i < dataList.size(); i++) {
            LogItem item = dataList.get(i);
            ArrayList<String> info = GetTextIfon(item.getDetail());
            item.setInfo(info);
            viewHeight += textHeight;
            if(info.size()>1){
                viewHeight += (info.size()-1)*(detailTextSize+rowSpacing);
            }
        }
        // The gap between boxes is intervalY - textHeight = 34, the same gap drawView leaves by
        // moving y by intervalY plus the extra row height. Two one-row items give 85 + 262 + 34 +
        // 100 = 481; no items give 85 - 34 + 100 = 151.
        float textSpace = intervalY-textHeight;
        viewHeight += (dataList.size()-1)*textSpace + viewMarginBottom;
    }
    
    /**
     * 显示订单状态日志界面
     */
    public void showView(int height){
        //重绘
        this.invalidate();
        // The view is never made shorter than the caller's height; without layout params only the
        // redraw is requested, and the height used is whatever setData last computed.
        if(viewHeight < height)
            viewHeight = height;
        
        //设置视图高度
        ViewGroup.LayoutParams LayoutP = this.getLayoutParams();
        if (LayoutP != null) {
            LayoutP.height = (int)viewHeight;
            this.setLayoutParams(LayoutP);
        }
    }
    
    /**
     * 绘制View视图
     * @param canvas 画布
     */
    private void drawView(Canvas canvas){
        // 1,确定起点坐标
        y = defY;
        float mY;
        // Each pass draws one node, its box and text, then either a connector down to the next
        // node or, for the last item, the optional tail.
        for (int i = 0; i < dataList.size(); i++) {
            //重置单个bar高度
            textHeight = topSpacing + textSize + rowSpacing + detailTextSize + bottomSpacing;
            ArrayList<String> info = dataList.get(i).getInfo();
            float height = 0;
            if(info.size()>0){
                height = (info.size()-1)*(detailTextSize+rowSpacing);
            }
            textHeight += height;
            if(i==0){
                this.setPaintRectStroke();
                // A single hairline across the full screen width at the very top, drawn once.
                canvas.drawLine(0, 0, screenWidth, 0, mPaint);
            }
            // 3，绘制圆点
            this.setPaintPoint();
            canvas.drawCircle(x, y, radius, mPaint);
            // 4,绘制背景中的矩形框(除去背景三角形)
            this.setPaintRectStroke();
            // Box outline from y - top to y + textHeight - top; on a 1080 screen it spans 117 to
            // 1029 horizontally.
            RectF rr = new RectF(x + intervalX, y - top, x + intervalX
                    + textWidth, y + (textHeight - top));
            canvas.drawRoundRect(rr, radius, radius, mPaint);

            // 5,绘制背景中的三角形
            Path TraPath = new Path();
            // Pointer triangle outline: 30 tall, centred on the node's y, tip 18 left of the box
            // edge.
            TraPath.moveTo(x + intervalX, y - triangleHeight / 2);
            TraPath.lineTo(x + intervalX - triangleWidth, y);
            TraPath.lineTo(x + intervalX, y + triangleHeight / 2);
            TraPath.close();
            canvas.drawPath(TraPath, mPaint);

            // 6，绘制三角形矩形框内的部分
            this.setPaintRectFill();
            // The same triangle moved right by lineWidth and filled, covering the box's left
            // border where the pointer joins it; it must come after the outlines are stroked.
            Path linePath = new Path();
            linePath.moveTo(x + intervalX + lineWidth,
                    y - triangleHeight / 2 );
            linePath.lineTo(x + intervalX - triangleWidth + lineWidth, y);
            linePath.lineTo(x + intervalX + lineWidth, y
                    + triangleHeight / 2 );
            linePath.close();
            canvas.drawPath(linePath, mPaint);

            // 7，绘制背景中的矩形框(除去背景三角形)
            RectF lrr = new RectF(x + intervalX + lineWidth, y - top + lineWidth,
                    x + intervalX + textWidth - lineWidth, y + (textHeight - top) - lineWidth);
            // Inset by lineWidth on every side, so the fill leaves the 1-pixel outline visible.
            canvas.drawRoundRect(lrr, radius, radius, mPaint);

            // 8，绘制内容
            if (dataList.get(i).getDetail() != null && !"".equals(dataList.get(i).getDetail().trim())) {
                // Works out to y itself (y - 45 + 30 + 15), so the name and time row is centred on
                // the node.
                mY = y - top + topSpacing + (textSize/2F);//中线
                FontMetricsInt fmi = mPaint.getFontMetricsInt();
                // 替换baseLie的值(文字单行)
                float baseLine = (float) (mY - (fmi.bottom / 2.0 + fmi.top / 2.0));
                this.setPaintName();
                canvas.drawText(dataList.get(i).getName(), x + intervalX + textMarginLeft, baseLine, mPaint);
                this.setPaintTime();
                // The time starts timeWidth + textMarginRight = 120 left of the box's right edge.
                canvas.drawText(dataList.get(i).getTime(), x + intervalX + textWidth - ( timeWidth + textMarginRight ), baseLine, mPaint);
                this.setPaintDetail();
                
                for (int j = 1; j <= info.size(); j++) {
                	 // Row j is centred at mY + 15 + 41j - 13, so the first detail row sits at mY
                	 // + 43: the name row's bottom, then 15 spacing, then half a detail row.
                	 baseLine = (float) (mY + textSize/2F + j*(rowSpacing+detailTextSize)- (detailTextSize/2F) -(fmi.bottom / 2.0 + fmi.top / 2.0));
                	 canvas.drawText(info.get(j-1), x + intervalX + textMarginLeft, baseLine, mPaint);
				}
            } else {//状态为无详情
                this.setPaintName();
                FontMetricsInt fmi = mPaint.getFontMetricsInt();
                // 替换baseLie的值(文字单行)
                float baseLine = (float) (y + textHeight/2F - top -(fmi.bottom / 2.0 + fmi.top / 2.0));
                canvas.drawText(dataList.get(i).getName(), x + intervalX + textMarginLeft, baseLine, mPaint);
                this.setPaintTime();
                canvas.drawText(dataList.get(i).getTime(), x + intervalX + textWidth - ( timeWidth + textMarginRight ), baseLine , mPaint);
            }
            // 9,绘制连接两个点的线
            // 没有到最后一个点前一直绘制
            if (i < dataList.size() - 1) {
                this.setPaintLine();
                // Starts at the dot's lower edge and ends at the next node's centre, which is
                // where y moves next.
                canvas.drawLine(x, y + radius, x, y + intervalY + height , mPaint);
                y += intervalY + height;
            } else {
                //交易已结束的时候，不绘制轨迹线
                if(!isTradeFinished){
                    // 绘制实线
                    this.setPaintLine();
                    // Unfinished trades only: a solid line below the last node, followed by a grey
                    // line down to viewHeight.
                    canvas.drawLine(x, y, x, y+ textHeight + height - top , mPaint);
                    // 绘制灰色线
                    this.setPaintLine2();
                    canvas.drawLine(x, y+textHeight + height - top, x, viewHeight, mPaint);
                }
            } 
        }
    }
    
    /**
     * 获取屏幕的宽度
     * @return 屏幕的宽度
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = 0;

        // Display.getSize needs API level 13; older devices use getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Display display = wm.getDefaultDisplay();               
            Point size = new Point();              
            display.getSize(size);               
            width = size.x;          
        }
        else
        {
            Display display = wm.getDefaultDisplay();  
            //noinspection deprecation
            width = display.getWidth();
        }
        return width;
    }
    
    //设置原点画笔
    private void setPaintPoint(){
        // Every setter overwrites colour, style and width on the one shared Paint, so each draw
        // call depends on the setter run just before it.
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(Color.parseColor("#45629e"));
        mPaint.setStrokeWidth(1f);
    }
    
    //设置画线画笔
    private void setPaintLine(){
        mPaint.setColor(Color.parseColor("#45629e"));
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(4F);
    }
    
  //设置画线画笔(灰度)
    private void setPaintLine2(){
        mPaint.setColor(Color.parseColor("#d2d2d2"));
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(4F);
    }
    
    //设置画框画笔(线)
    private void setPaintRectStroke(){
        mPaint.setColor(Color.parseColor("#d2d2d2"));
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(lineWidth);
    }
    
    //设置画框画笔(填充)
    private void setPaintRectFill(){
        mPaint.setColor(Color.parseColor("#efeeee"));
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(lineWidth);
    }
    
    //设置画字画笔(文字)
    private void setPaintName(){
        mPaint.setColor(Color.parseColor("#434343"));
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(3f);
        // These text sizes also change the font metrics drawView reads when placing baselines.
        mPaint.setTextSize(nameTextSize);
    }
    
    //设置画字画笔(时间)
    private void setPaintTime(){
        mPaint.setColor(Color.parseColor("#787878"));
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(3f);
        mPaint.setTextSize(textSize);
    }
    
    //设置画字画笔(详情)
    private void setPaintDetail(){
        mPaint.setColor(Color.parseColor("#434343"));
        mPaint.setStyle(Style.FILL);
        mPaint.setStrokeWidth(3f);
        mPaint.setTextSize(detailTextSize);
    }
    
    /**
     * 计算字符长度获取
     */
    private ArrayList<String> GetTextIfon(String text){
        // Splits text into rows at each newline and whenever the counted width reaches
        // textCountByRow * detailTextSize, counting every character as detailTextSize wide; null
        // or empty text yields an empty list.
        ArrayList<String> mStrings = new ArrayList<String>();
        if(text != null && !"".equals(text)){
            //获得文字内容，len是总字数
            int len = text.length();
            //参照当前字数
            float wordLen = 0f;
            //参照用
            int j = 0;
            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                //遇到回车就截断
                String changeLine = String.valueOf(ch);
                if("\n".equals(changeLine)){
                    // The newline itself is dropped; two newlines in a row produce an empty row.
                    mStrings.add(text.substring(j, i));
                    j=i+1;
                    wordLen = 0f;
                }else {
                    //超出一行字数上限，截断 
                    if (wordLen >= textCountByRow * detailTextSize) {
                        // The first character of a row adds no width (i == j), so with
                        // textCountByRow = 3 and a limit of 78 the cut comes at i = 4 and the row
                        // holds four characters.
                        mStrings.add(text.substring(j, i));
                        j = i;
                        wordLen = 0f;
                    }
                    //处理最后一行
                    if (i == len - 1) {
                        // Adds the remainder; if a width cut happened at this same index, the
                        // remainder is the final character alone. A newline as the last character
                        // takes the other branch, so nothing is added after it.
                        mStrings.add(text.substring(j, len));
                    }
                    if(i!=j){
                        wordLen += detailTextSize;
                    }
                }
            }
        }
        return mStrings;
    }
    
    /** 
     * 取得交易日志
     * @param shopTrade 交易数据
     */
    private ArrayList<LogItem> getLogList(
            ShopTrade shopTrade) {
        ArrayList<LogItem> data = new ArrayList<LogItem>();
        if (shopTrade != null) {
            // Status and pay type decide which steps are listed; each list starts with the
            // submitted step at the creation time and adds one step per stage already reached.
            TradeStatus trateStatus = ConstantHelper.TradeStatus.valueOf(shopTrade.getStatus());
            switch (ConstantHelper.getPayType(shopTrade.getPayType())) {
            // A pay type matching neither case leaves the list empty, while isTradeFinished is
            // still updated below.
            case PAY_ONLINE_ALIPAY: // 在线支付
                /* 订单已提交 */
                data.add(new LogItem("订单已提交", shopTrade.getCreated() == null ? "" : dateToStrLong(shopTrade.getCreated())
                                , "等待买家付款"));
                switch (trateStatus) {
                // 等待买家付款:订单已提交，订单中无任何时间戳
                case WAIT_BUYER_PAY:
                    break;
                // 等待支付结果回调
                case WAIT_PAY_CALLBACK:
                    data.add(new LogItem("支付结果确认中", shopTrade
                            .getCreated() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getCreated()), "买家已付款"));
                    break;
                // 等待食堂接单
                case WAIT_SELLER_ACCEPT:
                    data.add(new LogItem("买家已付款", shopTrade
                            .getPayTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getPayTime()), "等待食堂接单"));
                    break;
                // 等待买家确认收货
                case WAIT_BUYER_CONFIRM_GOODS:
                    data.add(new LogItem("买家已付款", shopTrade
                            .getPayTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getPayTime()), "等待食堂接单"));
                    data.add(new LogItem("食堂已接单", shopTrade
                            .getAcceptTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getAcceptTime()), "等待买家确认收货"));
                    break;
                // 等待食堂同意退款
                case WAIT_SELLER_AGREE:
                    data.add(new LogItem("买家已付款", shopTrade
                            .getPayTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getPayTime()), "等待食堂接单"));
                    data.add(new LogItem("食堂已接单", shopTrade
                            .getAcceptTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getAcceptTime()), "等待买家确认收货"));
                    data.add(new LogItem("买家已申请退款", shopTrade
                            .getRefundTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getRefundTime()), "等待食堂同意退款"));
                    break;
                // 交易成功
                case TRADE_FINISHED:
                    data.add(new LogItem("买家已付款", shopTrade
                            .getPayTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getPayTime()), "等待食堂接单"));
                    data.add(new LogItem("食堂已接单", shopTrade
                            .getAcceptTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getAcceptTime()), "等待买家确认收货"));
                    data.add(new LogItem("交易成功",
                            shopTrade.getEndTime() == null ? ""
                                    : dateToStrLong(shopTrade
                                            .getEndTime()), "买家已确认收货"));
                    break;
                // 交易关闭
                default:
                    // Closed online trades list only stages whose timestamps are set, then a
                    // closing step whose text is chosen from acceptTime and sellerMemo.
                    if (shopTrade.getPayTime() != null) {
                        data.add(new LogItem("买家已付款", dateToStrLong(shopTrade.getPayTime()), "等待食堂接单"));
                    }
                    if (shopTrade.getAcceptTime() != null) {
                        data.add(new LogItem("食堂已接单", dateToStrLong(shopTrade.getAcceptTime()), "等待买家确认收货"));
                    }
                    if (shopTrade.getRefundTime() != null) {
                        data.add(new LogItem("买家已申请退款", dateToStrLong(shopTrade.getRefundTime()), "等待食堂同意退款"));
                    }
                    if (shopTrade.getEndTime() != null) {
                        /* 食堂未接单且无备注：买家取消订单 */
                        if (shopTrade.getAcceptTime() == null && shopTrade.getSellerMemo() == null) {
                            data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), "买家取消订单，退款将在1个工作日内返还到您的支付账号"));
                        }
                        /* 食堂未接单且有备注：食堂拒绝接单或订单自动关闭 */
                        else if (shopTrade.getAcceptTime() == null && shopTrade.getSellerMemo() != null) {
                            // A memo containing the auto-close phrase is shown as-is; any other
                            // memo is shown as the seller's refusal reason, with "none" for an
                            // empty memo.
                            if (shopTrade.getSellerMemo().contains("订单自动关闭")) {//自动关闭
                                data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), 
                                        shopTrade.getSellerMemo()));
                            }else {
                                data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()),
                                        "食堂拒绝接单，原因："+(shopTrade.getSellerMemo().equals("")?"无":shopTrade.getSellerMemo())));
                            }
                        }
                        /* 食堂同意买家退款 */
                        else if (shopTrade.getSellerMemo() == null) {
                            // Accepted with no memo reads as an agreed refund; accepted with a
                            // memo reads as a refused refund.
                            data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), "食堂已同意退款，退款将在1个工作日内返还到您的支付账号"));
                        }
                        /* 食堂拒绝买家退款 */
                        else {
                            data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), "食堂拒绝退款，原因："+(shopTrade.getSellerMemo().equals("")?"无":shopTrade.getSellerMemo())));
                        }
                    }
                    break;
                }
                break;
            // Offline-receipt orders have no payment step: the list goes from submission straight
            // to acceptance.
            case PAY_RECEIVE: // 线下商户确认收款
                /* 买家已成功提交订单，等待商户确认收款 */
                data.add(new LogItem("订单已提交", shopTrade.getCreated() == null ? "" : dateToStrLong(shopTrade.getCreated()), "等待食堂接单"));
                switch (trateStatus) {
                // 等待食堂接单
                case WAIT_SELLER_ACCEPT:
                    break;
                // 等待买家确认收货
                case WAIT_BUYER_CONFIRM_GOODS:
                    data.add(new LogItem("食堂已接单", shopTrade
                            .getAcceptTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getAcceptTime()), "等待买家确认收货"));
                    break;
                // 等待食堂同意退款
                case WAIT_SELLER_AGREE:
                    data.add(new LogItem("食堂已接单", shopTrade
                            .getAcceptTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getAcceptTime()), "等待买家确认收货"));
                    data.add(new LogItem("买家已申请退款",  shopTrade
                            .getRefundTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getRefundTime()), "等待食堂同意退款"));
                    break;
                // 交易成功
                case TRADE_FINISHED:
                    data.add(new LogItem("食堂已接单", shopTrade
                            .getAcceptTime() == null ? ""
                            : dateToStrLong(shopTrade
                                    .getAcceptTime()), "等待买家确认收货"));
                    data.add(new LogItem("交易成功",shopTrade.getEndTime() == null ? "" : dateToStrLong(shopTrade.getEndTime()), "买家已确认收货"));
                    break;
                // 交易关闭
                default:
                    if (shopTrade.getAcceptTime() != null) {
                        data.add(new LogItem("食堂已接单", dateToStrLong(shopTrade.getAcceptTime()), "等待买家确认收货"));
                    }
                    if (shopTrade.getRefundTime() != null) {
                        data.add(new LogItem("买家已申请退款", dateToStrLong(shopTrade.getRefundTime()), "等待食堂同意退款"));
                    }
                    if (shopTrade.getEndTime() != null) {
                        /* 食堂未接单且无备注：买家取消订单 */
                        if (shopTrade.getAcceptTime() == null && shopTrade.getSellerMemo() == null) {
                           // Unlike the online case, this cancellation text carries no refund
                           // notice.
                           data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), "买家取消订单"));
                        }
                        /* 食堂未接单且有备注：食堂拒绝接单或订单自动关闭 */
                        else if (shopTrade.getAcceptTime() == null && shopTrade.getSellerMemo() != null) {
                            if (shopTrade.getSellerMemo().contains("订单自动关闭")) {//自动关闭
                                data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), 
                                        shopTrade.getSellerMemo()));
                            }else {
                                data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()),
                                        "食堂拒绝接单，原因："+(shopTrade.getSellerMemo().equals("")?"无":shopTrade.getSellerMemo())));
                            }
                        }
                        /* 食堂同意退款 */
                        else if (shopTrade.getSellerMemo() == null) {
                            data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), "食堂已同意退款，退款将在1个工作日内返还到您的支付账号"));
                        }
                        /* 食堂拒绝退款 */
                        else {
                            data.add(new LogItem("交易关闭", dateToStrLong(shopTrade.getEndTime()), "食堂拒绝退款，原因："+(shopTrade.getSellerMemo().equals("")?"无":shopTrade.getSellerMemo())));
                        }
                    }
                    break;
                }
                break;
            }
            // Only TRADE_CLOSE and TRADE_FINISHED count as finished.
            if(trateStatus.equals(ConstantHelper.TradeStatus.TRADE_CLOSE) || trateStatus.equals(ConstantHelper.TradeStatus.TRADE_FINISHED))
                isTradeFinished = true;
            else
                isTradeFinished = false;
        }
    
        return data;
    }
    
    
    /**
     * 依据日期时间，获取时间的字符串
     * 
     * @return 时间字符串(HH:mm)，日期为空时返回空串
     */
    public static String dateToStrLong(Date dateDate) {
        // Keeps only hour and minute in the default time zone, so the date part is lost; a null
        // date gives an empty string.
        if (dateDate == null) {
            return "";
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            return formatter.format(dateDate);
        }
    }
}
