/*
 * Holds one sale line as strings: name, price, quantity, sum, tax id and excise, all set once in
 * the constructor.
 */
package main.KKT.iKKM;

public class GoodItem {
    private String name;
    private String price;
    private String qty;
    private String sum;
    private String taxid;
    private String excise;
    public GoodItem(String name, String price, String qty, String sum,String taxid,String excise){
        this.name=name;
        this.price=price;
        this.qty=qty;
        this.sum=sum;
        this.taxid=taxid;
        this.excise=excise;
    }
}
