/*
 * Order confirmation screen for one service. It reads the unit price, name and ids from the
 * launching intent's extras, then lets the user change the quantity, pick a coupon from
 * ActOrderCouponList and choose the "alipay" or "wx" payment channel. Every quantity or coupon
 * change ends in getOrderPrice, which recomputes the subtotal firstPrice, the discount couponPrice
 * and the payable orderPrice and shows all three. sumbitData posts those amounts as integer
 * hundredths. After the server answers, a positive orderPrice hands payment to PingPayUtil, whose
 * results come back through onActivityResult; a zero total just closes the screen.
 */
package com.xy.ycb.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bribetia.base.BaseHatActivity;
import com.bribetia.util.Const;
import com.bribetia.util.JSONUtil;
import com.bribetia.util.PingPayUtil;
import com.xy.ycb.R;
import com.xy.ycb.dialog.DlgLoading;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActOrderSumbit extends BaseHatActivity {
    private List<Map<String, Object>> data;
    private LinearLayout layout;
    private Bundle b;
    /**
     * Unit price parsed from the "price" extra. firstPrice is price times the quantity shown in
     * R.id.num, and orderPrice is firstPrice less couponPrice, floored at zero.
     */
    private double price=0;
    private double firstPrice=0;
    private double couponPrice=0;
    // raw value returned by the coupon list: an amount or a percentage, depending on couponType
    private double couponValue=0;
    private double orderPrice=0;
    /**
     * Payment channel later given to PingPayUtil.init. The zfb and wx buttons set it, and it is
     * "alipay" until one of them is tapped.
     */
    private String payfun="alipay";
    private String couponId="";
    /**
     * Coupon kind reported by the coupon list. "2" subtracts couponValue as a fixed amount, "1"
     * discounts the whole subtotal, and "0" treats couponValue as the percentage still to pay. The
     * initial "-1" matches none of these, so couponPrice stays 0 until a coupon is picked.
     */
    private String couponType="-1";
    /**
     * Created only after a successful submission with a positive total. It is kept in this field
     * so onActivityResult can forward payment results to it.
     */
    private PingPayUtil ppu;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadMainUI(R.layout.act_order_sumbit);
        dosth();
    }
    public void dosth(){
        setTitleText("提交订单");
        // b holds the launch extras and stays the shared bundle: the coupon click writes the
        // subtotal into it, and sumbitData reads id, bizid, types and name from it. A missing or
        // non-numeric "price" extra makes parseDouble throw.
        b=getIntent().getExtras();
        price=Double.parseDouble(b.getString("price"));
        firstPrice=price;
       
        aq.id(R.id.sername).text(b.getString("name"));
        aq.id(R.id.serprice).text(new DecimalFormat("#0.00").format(price)+" 元");
        getOrderPrice();
        // R.id.cut gets no listener here, so the minus button does nothing until add has been
        // tapped once. It loses its listener again when the count drops to 1, which keeps the
        // quantity at 1 or more.
        aq.id(R.id.add).clicked(listener);
        aq.id(R.id.zfb).clicked(listener);
        aq.id(R.id.wx).clicked(listener);
        aq.id(R.id.sumbit).clicked(listener);
        aq.id(R.id.llcoupon).clicked(listener);
    }
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.sumbit:
                sumbitData();
                break;
            case R.id.cut:
                // The count is read back from the on-screen text, not from a field. For example, 3
                // becomes 2, firstPrice becomes price*2, and getOrderPrice then reapplies the
                // current coupon to the new subtotal.
                int count=Integer.parseInt(aq.id(R.id.num).getText().toString())-1;
                aq.id(R.id.num).text(count+"");
                if(count==1){
                    aq.id(R.id.cut).image(R.drawable.order_cut);
                    aq.id(R.id.cut).clicked(null);
                }
                firstPrice=price*count;
                getOrderPrice();
                break;
            case R.id.add:
                aq.id(R.id.cut).image(R.drawable.order_cut_t);
                aq.id(R.id.cut).clicked(listener);
                int count1=Integer.parseInt(aq.id(R.id.num).getText().toString())+1;
                aq.id(R.id.num).text(count1+"");
                firstPrice=price*count1;
                getOrderPrice();
                break;
            case R.id.llcoupon:
                // Overwrites the "price" extra with the current subtotal so the coupon list sees
                // the quantity-adjusted amount; the unit price was already parsed and is
                // unaffected. Request code 1 is the code onActivityResult checks for.
                b.putString("price", firstPrice+"");
                Intent i=new Intent(getAct(), ActOrderCouponList.class);
                i.putExtras(b);
                startActivityForResult(i,1);
                break;
            case R.id.zfb:
                aq.id(R.id.ivzfb).image(R.drawable.ycb_radio_pay_yes);
                aq.id(R.id.ivwx).image(R.drawable.ycb_radio_pay_no);
                payfun="alipay";
                break;
            case R.id.wx:
                aq.id(R.id.ivwx).image(R.drawable.ycb_radio_pay_yes);
                aq.id(R.id.ivzfb).image(R.drawable.ycb_radio_pay_no);
                payfun="wx";
                break;

            default:
                break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to PingPayUtil first, once it exists, before the coupon result
        // is examined.
        if(ppu!=null)ppu.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1&&data!=null){
            Bundle b=data.getExtras();
            // A blank or absent "price" in the coupon result leaves the previous coupon in place.
            if(b.getString("price")==null||b.getString("price").equals(""))
                return;
            couponValue=Double.parseDouble(b.getString("price"));
            // couponPrice starts as the raw value, and getOrderPrice then replaces it according to
            // the type. For any type other than "0", "1" or "2", it stays the raw value.
            couponPrice=couponValue;
            couponId=b.getString("id");
            couponType=b.getString("type");
            aq.id(R.id.coupon).text(b.getString("title"));
            getOrderPrice();
        }
    }
    public void getOrderPrice(){
        aq.id(R.id.firstprice).text(new DecimalFormat("#0.00").format(firstPrice)+" 元");
        
        if(couponType.equals("2"))
            couponPrice=couponValue;
        if(couponType.equals("1"))
            couponPrice=firstPrice;
        if(couponType.equals("0"))
            couponPrice=(1-couponValue/100)*firstPrice;
        aq.id(R.id.couponprice).text(new DecimalFormat("#0.00").format(couponPrice)+" 元");
        
        orderPrice=firstPrice-couponPrice;
        // A fixed coupon larger than the subtotal (e.g. 20 off 15.00) is clamped to a payable
        // total of 0, which later makes sumbitData finish instead of starting payment.
        if(orderPrice<0)orderPrice=0;
        aq.id(R.id.endprice).text(new DecimalFormat("#0.00").format(orderPrice)+" 元");
    }
    public void sumbitData(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("params['memberid']", app.getMember().getId());
        map.put("params['servid']", b.getString("id"));
        map.put("params['bizid']", b.getString("bizid"));
        map.put("params['couponids']", couponId);
        // Amounts are sent as rounded hundredths in string form, so firstPrice 50.0, couponPrice
        // 10.0 and orderPrice 40.0 become "5000", "1000" and "4000". counts is the raw text of
        // R.id.num.
        map.put("params['price']", Math.round(firstPrice*100)+"");
        map.put("params['discount']", Math.round(couponPrice*100)+"");
        map.put("params['realprice']", Math.round(orderPrice*100)+"");
        map.put("params['types']", b.getString("types"));
        map.put("params['counts']", aq.id(R.id.num).getText().toString());
        aq.progress(new DlgLoading(getAct(), "订单数据中...")).ajax(Const.ORDER_SUMBIT,
                map, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                            AjaxStatus status) {
                        if (json == null) {
                            showToast("网络链接失败，请重新尝试", Toast.LENGTH_SHORT);
                        } else {
                            // The response's "id" field is taken as the order id for PingPayUtil.
                            // The payable amount is passed as the plain double text of orderPrice,
                            // not in hundredths.
                            String id=JSONUtil.getAttrFromJson(json, "id");
                            showToast("订单提交成功！",Toast.LENGTH_SHORT);
                            if(orderPrice>0){
                                ppu=new PingPayUtil(getAct(),b.getString("name"),"数量："+aq.id(R.id.num).getText().toString(),
                                        id, orderPrice+"");
                                ppu.init(payfun);
                            }else{
                                finish();
                            }
                        }
                    }
                });
    }
}
