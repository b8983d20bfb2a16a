/*
 * Measures one interval with System.nanoTime between start and end, and reports it in milliseconds
 * with three decimals.
 */
package dalrovel;

import java.text.DecimalFormat;

public class SimpleTimer {
     
    private long beginTime;
    private long loopTime;
    
    public SimpleTimer() {
        // -1 marks that no measurement has finished; print(String) then calls end to close it.
        loopTime = -1;
    }
    
    public void start() {
        beginTime = System.nanoTime();
        loopTime = -1;
    }
     
    public void end() {
        
        loopTime = System.nanoTime() - beginTime;
    }
    
    public double getMs() {
        // Nanoseconds to milliseconds, e.g. 1,500,000 ns gives 1.5.
        return loopTime / (1000.0 * 1000);
    }
    
    public String printMs(double ms) {
        DecimalFormat df = new DecimalFormat("0.000");
        String number = df.format(ms);
        return number + " ms";
    }
    
    public String print() {
        DecimalFormat df = new DecimalFormat("0.000");
        String number = df.format(getMs());
        return number + " ms";
    }
    
    public void print(String title) {
        if (loopTime == -1) {
            end();
        }
        System.out.println(title + " " + print());
    }
}
