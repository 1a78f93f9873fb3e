package uy.edu.veldelor.aplicacionmovil.grafica.comunes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView que dibuja su texto en vertical, de abajo hacia arriba.
 */
public class TextoVertical extends TextView {

	public TextoVertical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Mide como un TextView horizontal e intercambia ancho y alto. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	/** Gira el lienzo un cuarto de vuelta antes de dibujar el texto. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
		getLayout().draw(canvas);
		canvas.restore();
	}
}
